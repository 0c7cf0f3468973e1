/*
 * Lets the user record a voice answer to a profile question, and replace or delete an answer that
 * already exists. The "summary_details" argument picks the mode. Without it, create mode lists
 * questions in a spinner. With it, edit mode plays the stored answer from the backend. The
 * recorder's finish callback fills the old or the new player, depending on whether edit was
 * pressed. The save buttons send that player's path to the view model. Observers on the view
 * model's LiveData then either finish the activity with RESULT_OK or navigate to the prompt option
 * screen after a delete.
 */
package com.bribeno.android.ui.profile.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.profile.models.QuestionDetails
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.profile.viewmodels.PhotoCaptionViewModel
import com.bribeno.android.utils.FileUtils
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.MyCircularAudioRecorder
import com.bribeno.android.views.player.CustomAudioPlayerView

class PromptOptionAudioFragment : Fragment() {

    /**
     * Set only by the edit button; it decides whether the next finished recording goes to the new
     * player as a replacement or to the old player as the first answer.
     */
    private var isFromEdit: Boolean = false
    private lateinit var mActivity: BaseActivity
    private lateinit var addSummaryViewModel: PhotoCaptionViewModel
    /**
     * Plays the stored answer in edit mode, or the first recording in create mode.
     */
    private lateinit var oldAudioPlayerView: CustomAudioPlayerView
    /**
     * Plays the replacement recording, and is used only after edit was pressed.
     */
    private lateinit var newAudioPlayerView: CustomAudioPlayerView
    /**
     * Non-null means edit mode; the delete button and the delete observer read it again later.
     */
    private var summaryDetails: SummaryListModel? = null

    /**
     * Spinner index to preselect, taken from the "position" argument and 0 when absent.
     */
    private var intPosition: Int = 0
    /**
     * Backs the spinner; spinner positions match indexes here because setSpinnerValue builds the
     * labels in this list's order.
     */
    private var responseData: ArrayList<QuestionDetails> = ArrayList()
    private var mStringSummaryId: String = ""
    private var mStringQuestionId: String = ""
    /**
     * Holds the server-relative path in edit mode, or a local file path after a first recording.
     */
    private var mStringAudioOldPath: String = ""
    /**
     * Local file path of the replacement recording, sent by the new save button.
     */
    private var mStringAudioNewPath: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The host activity must be a BaseActivity, or the cast throws ClassCastException.
        mActivity = (activity as BaseActivity)
        val root =
                inflater.inflate(R.layout.fragment_prompt_option_audio, container, false)
        // The view model is scoped to this fragment, so its LiveData lasts only as long as the
        // fragment does.
        addSummaryViewModel = ViewModelProvider(this).get(PhotoCaptionViewModel::class.java)
        oldAudioPlayerView = root.findViewById(R.id.f_prompt_option_audio_old_audio_player)
        newAudioPlayerView = root.findViewById(R.id.f_prompt_option_audio_new_audio_player)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setQuestionData must run first, because it fills responseData and intPosition, which the
        // spinner and its listener read. In edit mode responseData stays empty and the spinner has
        // no items.
        setQuestionData()
        setSpinnerValue()
        responseData()
        clickEvent()
    }

    private fun setQuestionData() {
        // The safe cast gives null when the argument is absent or of another type, and that
        // selects create mode.
        summaryDetails = arguments?.getSerializable("summary_details") as? SummaryListModel
        if (summaryDetails == null) {
            intPosition = arguments?.getInt("position", 0) ?: 0
            mStringSummaryId = arguments?.getString("summary_id") ?: ""
            // This cast is unchecked and throws if "question_list" is missing in create mode.
            responseData = requireArguments().getSerializable("question_list") as ArrayList<QuestionDetails>
            // In create mode the spinner names the question, so the text label is hidden and the
            // save button shown.
            requireView().findViewById<TextView>(R.id.f_prompt_option_audio_tv_question).visibility=View.GONE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_save).visibility=View.VISIBLE
            setSpinnerValue()
        } else {
            // Edit mode hides the recorder and shows the stored answer's player with its edit
            // button.
            requireView().findViewById<TextView>(R.id.tvClose).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.f_prompt_option_audio_tv_question).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_ll_record).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_old_ll_play).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_edit).visibility = View.VISIBLE
            summaryDetails?.apply {
                mStringSummaryId = this.summary_id
                mStringQuestionId = this.question_id
                requireView().findViewById<TextView>(R.id.f_prompt_option_audio_tv_question).text = this.question_name
                mStringAudioOldPath = this.audio_answer_full_path
                // The stored path is relative, so it is prefixed with the base address from the
                // "bribeno.backend" system property, or with the built-in default when that
                // property is unset.
                oldAudioPlayerView.setAudioTarget(System.getProperty("bribeno.backend", "https://services.app.example/") + mStringAudioOldPath, this.audio_answer_original_name)
                oldAudioPlayerView.setTotalDuration(this.audio_answer_duration.toLong())
            }
        }
    }

    private fun responseData() {

        // After a successful response, recordings left in the local audio folder are deleted.
        addSummaryViewModel.responseData.observe(viewLifecycleOwner, {
            if (it.success) {
                FileUtils.deleteRecursive(context, FileUtils.FOLDER_TYPE_AUDIO)
            }
        })

        // A successful save ends the activity with RESULT_OK, so the caller can refresh.
        addSummaryViewModel.addSummary.observe(viewLifecycleOwner, {
            if (it.success) {
                mActivity.intent = Intent()
                mActivity.setResult(Activity.RESULT_OK, mActivity.intent)
                mActivity.finish()
            }
        })

        // Deletes are sent only in edit mode, so summaryDetails is set here. A non-empty summary
        // id leads back to the prompt option screen with both ids, so a new answer can be chosen.
        // Otherwise the activity finishes.
        addSummaryViewModel.deleteResponseData.observe(viewLifecycleOwner, {
            if (it.success) {
                if (summaryDetails!!.summary_id.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("summary_id", summaryDetails!!.summary_id)
                    bundle.putString("question_id", summaryDetails!!.question_id)
                    findNavController().navigate(R.id.navigation_prompt_option, bundle)
                } else {
                    mActivity.intent = Intent()
                    mActivity.setResult(Activity.RESULT_OK, mActivity.intent)
                    mActivity.finish()
                }
            }
        })

        addSummaryViewModel.errorMessage.observe(viewLifecycleOwner, {
            // Empty messages are ignored so that clearing the error shows no snackbar; the spinner
            // serves as the snackbar's anchor view.
            if (it.isNotEmpty()) {
                Validator.showSnackBarAlert(mActivity, requireView().findViewById(R.id.f_prompt_option_audio_sp), it, R.color.colorRed)
            }

        })

        // The activity's loading dialog follows the view model's loading flag.
        addSummaryViewModel.isLoading.observe(viewLifecycleOwner, {
            mActivity.showLoadingDialog(it)
        })
    }

    private fun clickEvent() {
        requireView().findViewById<Spinner>(R.id.f_prompt_option_audio_sp).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Stores the question id of the chosen row; an empty responseData means there are
                // no rows, so this is never reached.
                this@PromptOptionAudioFragment.mStringQuestionId = responseData[position].question_id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Premium members may record longer answers
        requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).setMaximumDurationSeconds(if (PreferenceHelper.isMembershipPremium) 120 else 60)
        // Recordings go into the same audio folder that is cleared after a successful response.
        requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).setOutputFolderPath(FileUtils.getFolderDirectory(mActivity, FileUtils.FOLDER_TYPE_AUDIO))
        requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).setAudioRecorderListener(object : MyCircularAudioRecorder.AudioRecorderListener {
            // Hides the recorder and the close button, then shows the player that matches the
            // mode.
            override fun onFinish(outputPath: String, outputName: String) {
                requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_ll_record).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvClose).visibility = View.GONE
                if (isFromEdit) {
                    mStringAudioNewPath = outputPath!!
                    requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_old_ll_play).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_new_ll_play).visibility = View.VISIBLE

                    // The recording's duration is read from the file itself, while edit mode's
                    // stored answer uses the duration from the server.
                    newAudioPlayerView.setAudioTarget(outputPath, outputName)
                    newAudioPlayerView.setTotalDurationFromPath(outputPath)
                    requireView().findViewById<TextView>(R.id.f_prompt_option_audio_old_tv_previouse_ans).text = getString(R.string.lbl_previous_answer)
                } else {
                    mStringAudioOldPath = outputPath!!
                    requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_old_ll_play).visibility = View.VISIBLE
                    oldAudioPlayerView.setAudioTarget(outputPath, outputName)
                    oldAudioPlayerView.setTotalDurationFromPath(outputPath)
                    requireView().findViewById<TextView>(R.id.f_prompt_option_audio_old_tv_previouse_ans).text = getString(R.string.lbl_voice_answer)

                }
                // Resets the recorder so that another recording can be made later.
                requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).initMediaRecorder()
            }

        })

        requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_save).setOnClickListener {
            // In edit mode with no replacement, this sends the unchanged server-relative path.
            addSummaryViewModel.addQuestionSummary(mStringSummaryId, mStringQuestionId, "audio", "", mStringAudioOldPath)
        }
        // In create mode nothing is saved yet, so delete just goes back; in edit mode it asks the
        // server to remove the answer.
        requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_delete).setOnClickListener {
            if (summaryDetails == null) {
                mActivity.onBackPressed()
            } else {
                addSummaryViewModel.deleteSummaryItem(mStringSummaryId, "delete_answer")
            }
        }

        // Sends the replacement recording for the same summary and question ids.
        requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_new_iv_save).setOnClickListener {
            addSummaryViewModel.addQuestionSummary(mStringSummaryId, mStringQuestionId, "audio", "", mStringAudioNewPath)
        }
        // Switches to recording a replacement: sets isFromEdit, hides the stored answer's controls
        // and shows the recorder.
        requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_edit).setOnClickListener {
            isFromEdit = true
            requireView().findViewById<TextView>(R.id.f_prompt_option_audio_old_tv_previouse_ans).text = getString(R.string.lbl_previous_answer)
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_edit).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_save).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_delete).visibility = View.INVISIBLE

            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_ll_record).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_old_ll_play).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvClose).visibility = View.GONE
        }
        // Discards the replacement and restores the stored answer's controls. isFromEdit stays
        // true, so pressing edit again sends the next recording to the new player.
        requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_new_iv_delete).setOnClickListener {
            requireView().findViewById<TextView>(R.id.f_prompt_option_audio_old_tv_previouse_ans).text = getString(R.string.lbl_voice_answer)
            requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).initMediaRecorder()
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_ll_record).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_new_ll_play).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.f_prompt_option_audio_old_ll_play).visibility = View.VISIBLE

            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_edit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.f_prompt_option_audio_old_iv_delete).visibility = View.VISIBLE
        }

        // Finishes without setting a result.
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            mActivity.finish()
        }
    }

    private fun setSpinnerValue() {
        // Labels follow responseData order, so the index of a label is the index of its question.
        val col = ArrayList<String>()
        responseData.forEach {
            col.add(it.question_name)
        }
        val adapter = ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected_text, col)
        adapter.setDropDownViewResource(R.layout.row_spinner_text)
        requireView().findViewById<Spinner>(R.id.f_prompt_option_audio_sp).adapter = adapter
        // Preselects the question from the "position" argument; in create mode this runs twice,
        // once from setQuestionData and once from onViewCreated, each time building an identical
        // adapter.
        requireView().findViewById<Spinner>(R.id.f_prompt_option_audio_sp).setSelection(intPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each player is stopped in its own try, so a failure in one still lets the other stop. An
        // uninitialized lateinit player throws here, and the exception is caught and printed.
        try {
            oldAudioPlayerView.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            newAudioPlayerView.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // The recorder is stopped before super.onPause so that recording does not continue while
        // the fragment is paused.
        requireView().findViewById<MyCircularAudioRecorder>(R.id.f_prompt_option_audio_audio_recorder).stop()
        super.onPause()
    }

}
