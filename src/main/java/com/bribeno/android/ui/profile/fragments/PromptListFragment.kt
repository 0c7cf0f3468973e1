/*
 * Shows prompt questions loaded by QuestionViewModel. On a tap it navigates to the prompt option
 * screen, passing the whole list, the tapped position and the summary id taken from its arguments.
 * onCreateView resolves the host activity, the view model and the arguments, and onViewCreated
 * then starts the load and observes the results. A show-more control expands the adapter and hides
 * itself, and close finishes the activity.
 */
package com.bribeno.android.ui.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.interfaces.InterfaceListItemClick
import com.bribeno.android.ui.profile.adapters.QuestionListAdapter
import com.bribeno.android.ui.profile.models.SummaryListModel
import com.bribeno.android.ui.profile.viewmodels.QuestionViewModel

import kotlinx.android.synthetic.main.fragment_prompt_list.*

import java.io.Serializable

class PromptListFragment : Fragment(), InterfaceListItemClick {

    //------------ Var --------------//
    private lateinit var mActivity: BaseActivity
    private lateinit var mQuestionListAdapter: QuestionListAdapter
    private var summaryDetails: SummaryListModel? = null
    private lateinit var questionViewModel: QuestionViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The host must be a BaseActivity, because a null or other activity makes this line throw.
        mActivity = (activity as BaseActivity?)!!
        questionViewModel = ViewModelProvider(this)[QuestionViewModel::class.java]
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_prompt_list, container, false)

        arguments?.run {
            // A missing or differently typed summary_details argument leaves summaryDetails null,
            // so onItemClick then passes a null summary_id.
            summaryDetails = this.getSerializable("summary_details") as? SummaryListModel
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setQuestionList()

        f_prompt_list_tv_show_more.setOnClickListener {

            // Show more is one-shot: the adapter expands and the control hides.
            mQuestionListAdapter.showMore()
            f_prompt_list_tv_show_more.visibility = View.GONE
        }

        f_prompt_list_tv_close.setOnClickListener {
            mActivity.finish()
        }
    }

    private fun setQuestionList() {

        questionViewModel.getQuestionList()
        // Every response builds a fresh adapter from the current value, so mQuestionListAdapter
        // exists only after the first response, and the show-more handler needs that.
        questionViewModel.responseData.observe(viewLifecycleOwner, { response ->
            mQuestionListAdapter =
                QuestionListAdapter(questionViewModel.responseData.value!!, false, this)
            f_prompt_list_recycler_view.layoutManager = LinearLayoutManager(mActivity)
            f_prompt_list_recycler_view.adapter = mQuestionListAdapter
        })

        // The progress bar mirrors the loading flag.
        questionViewModel.isLoading.observe(viewLifecycleOwner, { isLoading ->
            if (isLoading) {
                f_prompt_list_progressbar.visibility = View.VISIBLE
            } else {
                f_prompt_list_progressbar.visibility = View.GONE
            }
        })
    }

    override fun onItemClick(position: Int) {

        val showAnswer = Bundle()
        // Passes the full list plus the tapped index, so the next screen finds the question
        // itself; the cast throws if the value is not Serializable.
        showAnswer.putSerializable(
            "question_list",
            questionViewModel.responseData.value as Serializable
        )
        showAnswer.putInt("position", position)
        showAnswer.putString("summary_id", summaryDetails?.summary_id)

        findNavController().navigate(
            R.id.action_nav_prompt_list_to_navigation_prompt_option,
            showAnswer
        )
    }

}
