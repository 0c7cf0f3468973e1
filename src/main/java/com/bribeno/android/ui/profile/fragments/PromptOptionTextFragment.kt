/*
 * Shows one text-answer prompt on a profile, either to create an answer by picking a question from
 * a spinner or to view, edit or delete an existing answer. The fragment arguments decide which
 * mode is used, and `setQuestionData` applies that mode before the observers and click listeners
 * are attached, all through `requireView()` lookups. Saving sends the summary id, the selected
 * question id and the trimmed text to `addQuestionSummary`. A successful save finishes the host
 * activity with RESULT_OK. A successful delete either navigates to the prompt option screen or
 * finishes the activity, depending on the summary id.
 */
package com.bribeno.android.ui.profile.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.afterTextChanged
import com.bribeno.android.extensions.setLeftDrawableIcon
import com.bribeno.android.ui.profile.models.QuestionDetails
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.profile.viewmodels.PhotoCaptionViewModel
import com.bribeno.android.utils.Validator
import java.util.ArrayList

class PromptOptionTextFragment : Fragment() {

    private lateinit var mActivity: BaseActivity
    private lateinit var addSummaryViewModel: PhotoCaptionViewModel
    /**
     * Index of the question preselected in the spinner, read from the "position" argument in
     * create mode; it defaults to 0.
     */
    private var intPosition = 0
    /**
     * Question list from the "question_list" argument, filled only in create mode; spinner
     * positions index straight into it.
     */
    private var responseData: ArrayList<QuestionDetails> = ArrayList()
    /**
     * Non-null means edit mode, where an existing answer is shown; null means create mode.
     */
    private var summaryDetails : SummaryListModel? = null
     /**
      * Sent with both save and delete; it comes from the "summary_id" argument in create mode or
      * from `summaryDetails` in edit mode.
      */
     private var mStringSummaryId = ""
     /**
      * Filled by the spinner selection in create mode or by `summaryDetails` in edit mode, and
      * passed to `addQuestionSummary`.
      */
     private var mStringQuestionId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The cast throws `ClassCastException` if the host activity is not a `BaseActivity`, which
        // the loading, expiry and result calls below depend on.
        mActivity = activity as BaseActivity
        val root = inflater.inflate(R.layout.fragment_prompt_option_text, container, false)

        addSummaryViewModel = ViewModelProvider(this).get(PhotoCaptionViewModel::class.java)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the mode, ids and `responseData` are set before the listeners in
        // `clickEvent` read them.
        setQuestionData()

        responseData()
        clickEvent()

    }

    // Without summary details a new answer is picked from the question list; otherwise the existing answer is shown
    private fun setQuestionData(){

        summaryDetails = arguments?.getSerializable("summary_details") as? SummaryListModel

        if (summaryDetails==null){
            intPosition = arguments?.getInt("position") ?:0
            // `requireArguments` throws when there are no arguments, and a missing list fails the
            // non-null cast.
            responseData = requireArguments().getSerializable("question_list") as ArrayList<QuestionDetails>
             mStringSummaryId = arguments?.getString("summary_id") ?: ""
            setSpinnerValue()
        }else{
            // Edit mode starts read-only: save is hidden, edit and delete are shown, and the
            // answer field takes no clicks and shows no cursor.
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_save).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_edit).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_delete).visibility =
                View.VISIBLE
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isClickable =
                false
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isCursorVisible =
                false
            mStringSummaryId = summaryDetails!!.summary_id
            mStringQuestionId = summaryDetails!!.question_id
            requireView().findViewById<TextView>(R.id.f_prompt_option_text_tv_question).text = summaryDetails!!.question_name
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).setText(summaryDetails!!.text_answer)
            // In edit mode the close control gets the close label and a black close icon on its
            // left.
            requireView().findViewById<TextView>(R.id.f_prompt_option_text_tv_close).setText(
                getString(
                    R.string.lbl_close
                )
            )
            requireView().findViewById<TextView>(R.id.f_prompt_option_text_tv_close)
                .setLeftDrawableIcon(R.drawable.icon_close_black)
        }
    }

    private fun responseData() {

        // A successful save finishes the host activity and reports RESULT_OK with an empty
        // `Intent` to whatever launched it.
        addSummaryViewModel.responseData.observe(viewLifecycleOwner) { response ->
            if (response.success) {
                mActivity.intent = Intent()
                mActivity.setResult(RESULT_OK, mActivity.intent)
                mActivity.finish()
            }
        }
        // Empty error messages are ignored; others appear in a red snackbar anchored on the
        // spinner view.
        addSummaryViewModel.errorMessage.observe(viewLifecycleOwner) { response ->
            if (response.isNotEmpty()) {
                Validator.showSnackBarAlert(
                    mActivity,
                    requireView().findViewById(R.id.f_prompt_option_text_sp_question),
                    response,
                    R.color.colorRed
                )
            }
        }
        addSummaryViewModel.deleteResponseData.observe(viewLifecycleOwner) { response ->
            if (response.success) {
                // `summaryDetails` is non-null here because `deleteSummaryItem` is only called
                // from the delete click when it is set. With a non-empty summary id the ids are
                // passed on to the prompt option destination; otherwise the activity finishes with
                // RESULT_OK.
                if (summaryDetails!!.summary_id.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("summary_id", summaryDetails!!.summary_id)
                    bundle.putString("question_id", summaryDetails!!.question_id)
                    findNavController().navigate(
                        R.id.navigation_prompt_option,
                        bundle
                    )
                } else {
                    mActivity.intent = Intent()
                    mActivity.setResult(RESULT_OK, mActivity.intent)
                    mActivity.finish()
                }
            }
        }
        addSummaryViewModel.isLoading.observe(viewLifecycleOwner) {
            // The loading flag from the view model directly shows or hides the activity's loading
            // dialog.
            mActivity.showLoadingDialog(it)
        }
        addSummaryViewModel.tokenExpired.observe(viewLifecycleOwner) { response ->
            if (response.isNotEmpty())
                mActivity.showExpiredDialog()
        }
        // Attached after `setQuestionData` has already filled in any existing answer. Editing the
        // text afterwards swaps the edit icon for save and makes the field clickable with a
        // visible cursor.
        requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).afterTextChanged {
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_save).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_edit).visibility =
                View.GONE
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isClickable =
                true
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isCursorVisible =
                true

        }
    }

    private fun clickEvent() {

        requireView().findViewById<Spinner>(R.id.f_prompt_option_text_sp_question)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {
                // Spinner rows match `responseData` one to one because `setSpinnerValue` builds
                // the adapter from it in the same order.
                mStringQuestionId = responseData[position].question_id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_edit).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_save).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_edit).visibility =
                View.GONE
            // This path uses `isEnabled`, while the text-click and text-change paths change
            // `isClickable` and `isCursorVisible`.
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isEnabled =
                true
        }
        requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_save).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_edit).visibility =
                View.GONE
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isClickable =
                true
            requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).isCursorVisible =
                true
        }
        requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_delete).setOnClickListener {
            // In create mode there is nothing stored to delete, so delete acts as back navigation
            // and sends no request.
            if (summaryDetails ==null) {
                mActivity.onBackPressed()
            } else {
                addSummaryViewModel.deleteSummaryItem(mStringSummaryId, "delete_answer")
            }
        }
        requireView().findViewById<ImageView>(R.id.f_prompt_option_text_iv_save).setOnClickListener{
            // Empty text does nothing. The check runs on the untrimmed text, so input made only of
            // whitespace is sent as an empty string.
            if (requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).text.isNotEmpty()) {
                addSummaryViewModel.addQuestionSummary(
                    mStringSummaryId, mStringQuestionId, requireView().findViewById<EditText>(R.id.f_prompt_option_text_et_answer).text.toString().trim()
                )
            }
        }
        requireView().findViewById<TextView>(R.id.f_prompt_option_text_tv_close).setOnClickListener {
            // Close finishes the activity without setting a result.
            mActivity.finish()
        }
    }



    private fun setSpinnerValue() {
        // Collects the question names in list order to use as the spinner labels.
        val arrName: MutableList<String?> = ArrayList()
        for (i in responseData.indices) {
            arrName.add(responseData[i].question_name)
        }
        // The closed spinner shows rows from `row_spinner_selected_text`, and the open dropdown
        // uses `row_spinner_text`.
        val adapter = ArrayAdapter(mActivity, R.layout.row_spinner_selected_text, arrName)
        adapter.setDropDownViewResource(R.layout.row_spinner_text)
        requireView().findViewById<Spinner>(R.id.f_prompt_option_text_sp_question).adapter = adapter
        // Preselects the question at `intPosition`, so a caller passing position 2 opens with the
        // third question chosen.
        requireView().findViewById<Spinner>(R.id.f_prompt_option_text_sp_question)
            .setSelection(intPosition)
    }
}
