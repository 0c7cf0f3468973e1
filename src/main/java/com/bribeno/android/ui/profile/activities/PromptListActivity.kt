/*
 * Hosts the prompt screens in a nav host. When a SummaryListModel arrives under "summary_details",
 * the activity replaces the graph's start screen with the screen for its answer_type and passes
 * the model along as an argument. When the extra is absent, the graph's own start screen stays.
 */
package com.bribeno.android.ui.profile.activities

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.models.SummaryListModel

class PromptListActivity : BaseActivity() {

    private var summaryDetails: SummaryListModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prompt_list)

        // as? yields null both for a missing extra and for one of another type, and in either case
        // no navigation happens.
        summaryDetails = intent.getSerializableExtra("summary_details") as? SummaryListModel
        summaryDetails?.let {
            val args = Bundle()
            args.putSerializable("summary_details", summaryDetails)
            // The start destination is popped first so the chosen screen does not sit on top of
            // it.
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)!!.findNavController().popBackStack()
            // The match is exact and case-sensitive. Any other value, "Text" for example, falls
            // through to the prompt list.
            when (summaryDetails!!.answer_type) {
                "text" -> {
                    supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)!!.findNavController()
                        .navigate(R.id.navigation_prompt_option_text, args)
                }
                "audio" -> {
                    supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)!!.findNavController()
                        .navigate(R.id.navigation_prompt_option_audio, args)
                }
                else -> {
                    supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)!!.findNavController()
                        .navigate(R.id.navigation_prompt_list, args)
                }
            }
        }
    }
}
