/*
 * Lets the user pick a prompt question from a spinner, then open a text or audio answer screen.
 * The selected position, the summary id and the question list are passed on as navigation
 * arguments. The list comes from the fragment arguments when present; otherwise it is loaded
 * through QuestionViewModel, and the spinner is filled once a non-empty list arrives. Every
 * navigation bundle reads intPosition, which the spinner selection keeps current.
 */
package com.bribeno.android.ui.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfacePermissionRequestAllow
import com.bribeno.android.ui.profile.models.QuestionDetails
import com.bribeno.android.ui.profile.viewmodels.QuestionViewModel

class PromptOptionFragment: Fragment(), InterfacePermissionRequestAllow {

    private lateinit var mActivity: BaseActivity
    private lateinit var questionViewModel: QuestionViewModel
    private lateinit var mSpinnerQuestion: Spinner
    /**
     * Index of the chosen question. It starts from the "position" argument, can be replaced in
     * setSpinnerValue by a matching question id, and follows the user's spinner choice afterwards.
     */
    private var intPosition: Int = 0

    private var summaryId = ""
    /**
     * Only assigned in the fallback branch of setQuestionList, so id matching in setSpinnerValue
     * depends on that path.
     */
    private var questionId = ""

    private var responseData = ArrayList<QuestionDetails>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        val root = inflater.inflate(R.layout.fragment_prompt_options, container, false)
        questionViewModel = ViewModelProvider(this).get(QuestionViewModel::class.java)

        mSpinnerQuestion = root.findViewById(R.id.f_prompt_option_sp_question)
        intPosition = arguments?.getInt("position") ?: 0
        summaryId = arguments?.getString("summary_id") ?: ""

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because it needs requireView and
        // viewLifecycleOwner, which exist only once the view has been created.
        setQuestionList()

        mSpinnerQuestion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                intPosition = position
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        requireView().findViewById<LinearLayout>(R.id.f_prompt_option_ll_text).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("position",intPosition)
            bundle.putString("summary_id",summaryId)
            bundle.putSerializable("question_list",responseData)

            findNavController().navigate(R.id.action_nav_prompt_option_to_nav_prompt_text_option,bundle)
        }

        requireView().findViewById<LinearLayout>(R.id.f_prompt_option_ll_audio).setOnClickListener {
            // The fragment is passed as the permission callback. Navigation happens here only when
            // the check returns true; onAllowPermission builds the same bundle for the other case.
            if(mActivity.checkStoragePermissions(this)) {
                val bundle = Bundle()
                bundle.putInt("position",intPosition)
                bundle.putString("summary_id",summaryId)
                bundle.putSerializable("question_list",responseData)

                findNavController().navigate(R.id.action_nav_prompt_option_to_nav_prompt_audio_option,bundle)
            }
        }

        requireView().findViewById<TextView>(R.id.f_prompt_option_tv_close).setOnClickListener {
            mActivity.finish()
        }
    }

    /**
     * Mirrors the audio click handler so both routes send identical arguments.
     */
    override fun onAllowPermission() {
        val bundle = Bundle()
        bundle.putInt("position",intPosition)
        bundle.putString("summary_id",summaryId)
        bundle.putSerializable("question_list",responseData)

        findNavController().navigate(R.id.action_nav_prompt_option_to_nav_prompt_audio_option,bundle)
    }

    private fun setQuestionList(){
        try {
            // A missing argument makes this cast throw, which sends control to the catch block
            // below.
            responseData = arguments?.getSerializable("question_list") as ArrayList<QuestionDetails>
            setSpinnerValue()
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_ll_options).visibility = View.VISIBLE
        }catch (e: Exception){
            // No question list was passed in, so load it from the view model instead
           questionId = arguments?.getString("question_id") ?: ""
            questionViewModel.getQuestionList()
            // The observer is bound to the view lifecycle. An empty list leaves the options layout
            // hidden and the spinner unfilled.
            questionViewModel.responseData.observe(viewLifecycleOwner) {
                if (it.size > 0) {
                    requireView().findViewById<LinearLayout>(R.id.f_prompt_option_ll_options).visibility = View.VISIBLE
                    responseData = questionViewModel.responseData.value!!
                    setSpinnerValue()
                }
            }
        }
    }
    //region-----------set Spinner value-----------
    private fun setSpinnerValue() {
        val values = ArrayList<String?>()
        val listSize = responseData.size
        if (listSize > 0) {
            for (i in 0 until listSize) {
                values.add(responseData[i].question_name)

                // For example, if the third item's question_id equals questionId, intPosition
                // becomes 2 and overrides the passed position. If several items match, the last
                // one wins.
                if(questionId == responseData[i].question_id)
                    intPosition = i
            }
        }
        val adapter = ArrayAdapter(
            mActivity,
            R.layout.row_spinner_selected_text,
            values
        )
        adapter.setDropDownViewResource(R.layout.row_spinner_text)
        mSpinnerQuestion.adapter = adapter
        // Applies the position from arguments, id matching or the earlier spinner choice after
        // every refill, so the selection survives a reload.
        mSpinnerQuestion.setSelection(intPosition)
    } //endregion-----------set Spinner value-----------
}
