/*
 * Shows a report of how others reacted to the user: a pie chart of three reaction percentages plus
 * four detail cards, three for reactions and one for the most liked item. onCreate gets the view
 * model and observes it; each successful response fills the notes balance, the chart, the unlock
 * flag, the cards and the "view more" link, in that order. The unlock flag must be set before the
 * cards are built, because setReactionView reads it. Returning from the premium screen requests
 * the report again, and the notes dialog can either spend notes or send the user to that screen.
 */
package com.bribeno.android.ui.reports.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.jackandphantom.circularimageview.RoundedImage
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadImageCenterCrop
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.ui.reports.models.ReportDetails
import com.bribeno.android.ui.reports.models.ReportModel
import com.bribeno.android.ui.reports.viewmodels.ReportViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.CustomDialog
import com.bribeno.android.views.player.CustomAudioPlayerView
import kotlinx.android.synthetic.main.activity_reports.*

class ReportsActivity : BaseActivity() {
    // Assigned in onCreate; onActivityResult and the spend-notes click also call into it, so
    // neither may run before onCreate.
    private lateinit var reportViewModel: ReportViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)

        // Scoping the view model to the activity keeps it, and its live data, across configuration
        // changes.
        reportViewModel = ViewModelProvider(this).get(ReportViewModel::class.java);

        reportViewModel.isLoading.observe(this, {
            showLoadingDialog(it)
        })

        reportViewModel.responseLiveData.observe(
            this, {
                // A failed response changes nothing, so the screen keeps whatever it showed
                // before.
                if (it.success) {
                    tvNote.text = PreferenceHelper.myNotes
                    setUpPieChartData(
                        it.reaction_per_details.reaction_1_per,
                        it.reaction_per_details.reaction_2_per,
                        it.reaction_per_details.reaction_3_per
                    )

                    // Only the exact string "yes" unlocks; "YES", an empty string or any other
                    // value leaves the report locked.
                    isAllowMoreInsight = it.is_allow_more_insights == "yes"

                    setProfileReactions(it)


                    // Uses the same locked condition as setReactionView, so the link shows exactly
                    // when the cards show blank placeholders.
                    tvViewMore.visibility =
                        if (!PreferenceHelper.isMembershipPremium && !isAllowMoreInsight) View.VISIBLE else View.GONE
                }
            }
        )
    }

    // Starts locked until the first successful response; the cards, the link and
    // onViewMoreInsightsClick all read it.
    private var isAllowMoreInsight = false
    // Builds one pie slice per reaction and writes each percentage into its own label under the
    // chart.
    private fun setUpPieChartData(reaction1: Float, reaction2: Float, reaction3: Float) {
        val yValues = ArrayList<PieEntry>()

        yValues.add(
            PieEntry(
                reaction1
            )
        )
        yValues.add(
            PieEntry(
                reaction2
            )
        )
        yValues.add(
            PieEntry(
                reaction3
            )
        )

        // The label is left empty because the legend is turned off below.
        val dataSet = PieDataSet(yValues, "")
        // A zero text size hides the numbers on the slices; the percentages appear in the text
        // views instead.
        dataSet.valueTextSize = 0f

        // Colours go to entries by index, so reaction 1 gets colorChart2, reaction 2 gets
        // colorChart3 and reaction 3 gets colorChart1.
        val colors = ArrayList<Int>()
        colors.add(ContextCompat.getColor(this, R.color.colorChart2))
        colors.add(ContextCompat.getColor(this, R.color.colorChart3))
        colors.add(ContextCompat.getColor(this, R.color.colorChart1))
        dataSet.colors = colors

        // For (0, 0, 0) no data is set, so the chart shows the no-data text in black over a gray
        // circle instead of an empty pie.
        if (reaction1 > 0 || reaction2 > 0 || reaction3 > 0) {
            pieChart.data = PieData(dataSet)
        } else {
            pieChart.setBackgroundResource(R.drawable.circle_gray)
        }
        // With no hole and a zero centre radius, the chart is drawn as a solid pie.
        pieChart.centerTextRadiusPercent = 0f
        pieChart.isDrawHoleEnabled = false
        pieChart.legend.isEnabled = false
        pieChart.description.isEnabled = false
        pieChart.setNoDataText(getString(R.string.lbl_report_no_data))
        pieChart.setNoDataTextColor(Color.BLACK)
        pieChart.invalidate()

        // Kotlin prints a Float with its decimal part, so 40f shows as "40.0%" and 33.5f as
        // "33.5%".
        a_reports_tv_reactions1.text = "$reaction1%"
        a_reports_tv_reactions2.text = "$reaction2%"
        a_reports_tv_reactions3.text = "$reaction3%"

    }

    // All four cards go through setReactionView, each with its own set of views; the fourth one
    // uses most_like_details.
    private fun setProfileReactions(reportModel: ReportModel) {
        val reaction1Details = reportModel.reaction_1_details
        val reaction2Details = reportModel.reaction_2_details
        val reaction3Details = reportModel.reaction_3_details
        val reaction4Detail = reportModel.most_like_details

        setReactionView(
            reaction1Details,
            rlReaction1Photo,
            llReaction1Bio,
            tvReaction1Empty,
            ivReaction1Photo,
            audioPlayerReaction1,
            tvReaction1Question,
            tvReaction1Answer,
            audioPlayerBioReaction1
        )

        setReactionView(
            reaction2Details,
            rlReaction2Photo,
            llReaction2Bio,
            tvReaction2Empty,
            ivReaction2Photo,
            audioPlayerReaction2,
            tvReaction2Question,
            tvReaction2Answer,
            audioPlayerBioReaction2
        )

        setReactionView(
            reaction3Details,
            rlReaction3Photo,
            llReaction3Bio,
            tvReaction3Empty,
            ivReaction3Photo,
            audioPlayerReaction3,
            tvReaction3Question,
            tvReaction3Answer,
            audioPlayerBioReaction3
        )

        setReactionView(
            reaction4Detail,
            rlReaction4Photo,
            llReaction4Bio,
            tvReaction4Empty,
            ivReaction4Photo,
            audioPlayerReaction4,
            tvReaction4Question,
            tvReaction4Answer,
            audioPlayerBioReaction4
        )
    }

    // Fills one card: a blank placeholder when locked, otherwise a "no reaction" text, a photo
    // with an optional audio caption, or a bio question with a text or audio answer.
    private fun setReactionView(
        reaction: ReportDetails,
        rlPhoto: RelativeLayout,
        llBio: LinearLayout,
        tvEmpty: TextView,
        ivPhoto: RoundedImage,
        photoAudio: CustomAudioPlayerView,
        tvQuestion: TextView,
        tvAnswer: TextView,
        answerAudio: CustomAudioPlayerView,
    ) {
        // When locked, only the placeholder is changed; it sits over the card with no text and a
        // dark rounded background.
        if (!PreferenceHelper.isMembershipPremium && !isAllowMoreInsight) {
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = ""
            tvEmpty.setBackgroundResource(R.drawable.bg_dark_gray_round_corner_fill)
        } else {
            // A reload after an unlock first clears the locked placeholder.
            tvEmpty.visibility = View.GONE
            tvEmpty.text = getString(R.string.lbl_report_no_reaction)
            tvEmpty.background = null
            // An empty reaction_on means there was no reaction, so the placeholder comes back with
            // the "no reaction" text.
            if (reaction.reaction_on.isEmpty()) {
                tvEmpty.visibility = View.VISIBLE

            } else if (reaction.reaction_on == "photo") {
                rlPhoto.visibility = View.VISIBLE
                // The image URL is a base taken from the "bribeno.backend" system property, or the
                // built-in fallback, followed by the item's relative path.
                ivPhoto.loadImageCenterCrop(
                    System.getProperty("bribeno.backend", "https://media.host.example/") + reaction.likes_full_path
                )
                // Only an "audio" caption type adds the player; any other type shows the photo
                // alone.
                if (reaction.likes_image_caption_type == "audio") {
                    photoAudio.visibility = View.VISIBLE
                    photoAudio.hideTotalDurationLabel(true)
                    photoAudio.setAudioTarget(
                        System.getProperty("bribeno.backend", "https://media.host.example/") + reaction.likes_caption_aduio_path,
                        reaction.likes_caption_aduio
                    )
                    // The duration comes from the response and is passed as a Long, since the
                    // printed total-duration label was hidden just above.
                    photoAudio.setTotalDuration(reaction.likes_caption_audio_duration.toLong())


                }
            } else {
                // Any reaction_on value other than empty or "photo" is treated as a bio answer.
                llBio.visibility = View.VISIBLE
                tvQuestion.text = reaction.bio_question_name
                // Any answer type other than "text" is played as audio.
                if (reaction.bio_answer_type == "text") {
                    tvAnswer.visibility = View.VISIBLE
                    tvAnswer.text = reaction.bio_text
                } else {
                    answerAudio.visibility = View.VISIBLE
                    answerAudio.hideTotalDurationLabel(true)
                    answerAudio.setAudioTarget(
                        System.getProperty("bribeno.backend", "https://media.host.example/") + reaction.bio_audio_path,
                        reaction.bio_audio_name
                    )
                    answerAudio.setTotalDuration(reaction.bio_audio_duration.toLong())

                }
            }
        }
    }

    // The View parameter is unused; it is there to give the (View) signature that layout onClick
    // handlers need.
    @Suppress("UNUSED_PARAMETER")
    fun onInfoClick(view: View) {
        // Shows a help message that can be cancelled, with a single close button.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.lbl_report_help))
            .setCancelable(true)
            .setNegativeButton(getString(R.string.lbl_close)) { dialog, _ ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.show()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onViewMoreClick(view: View) {
        showMoreInsightsDialog()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onPremiumClick(view: View) {
        // The request code lets onActivityResult recognise the return from this screen and reload
        // the report.
        startActivityForResult(Intent(this, PremiumActivity::class.java), StaticData.REQUEST_CODE_PREMIUM)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClick(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the premium screen: reload the report
        if (requestCode == StaticData.REQUEST_CODE_PREMIUM) {
            // resultCode is not checked, so the report reloads on every return, including a back
            // press.
            reportViewModel.getMyReportDetails()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the balance again on every resume, because it may have changed while this screen
        // was in the background.
        tvNote.text = PreferenceHelper.myNotes
    }

    fun onViewMoreInsightsClick(view: android.view.View) {
        // Does nothing for premium members or an unlocked report.
        if (!(PreferenceHelper.isMembershipPremium || isAllowMoreInsight)) {
            showMoreInsightsDialog()
        }
    }

    // Offers three choices: spend notes for more insights, open the premium screen, or cancel. The
    // current notes balance is shown in the dialog.
    fun showMoreInsightsDialog() {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_show_more_insights)

        val tvCancel: TextView = dialog.findViewById(R.id.tvCancel)
        val tvPurchaseSubscription: TextView = dialog.findViewById(R.id.tvPurchaseSubscription)
        val tvSpendNotes: TextView = dialog.findViewById(R.id.tvSpendNotes)
        val tvBrowseFree: TextView = dialog.findViewById(R.id.tvBrowseFree)
        val tvNotes: TextView = dialog.findViewById(R.id.tvNotes)
        tvNotes.text = PreferenceHelper.myNotes

        val text = getString(R.string.lbl_10_notes)
        // Colours the part of the button text that matches lbl_10_notes white.
        tvSpendNotes.setColorOfSubstring(text, R.color.colorWhite, true)

        // The threshold is 10 notes: a balance of 9 opens the premium screen, while a balance of
        // 10 calls getMoreInsights.
        tvSpendNotes.setOnClickListener {
            // Too few notes to spend: offer the premium screen instead
            if(PreferenceHelper.myNotes!!.toInt() <= 9)
            {
                startActivityForResult(Intent(this, PremiumActivity::class.java), StaticData.REQUEST_CODE_PREMIUM)
            }
            else
            {
                reportViewModel.getMoreInsights()
            }
            // The dialog closes whichever branch was taken.
            dialog.dismiss()
        }

        tvBrowseFree.setOnClickListener {
            // Uses the same request code as the premium button, so coming back from here also
            // reloads the report.
            startActivityForResult(Intent(this, PremiumActivity::class.java), StaticData.REQUEST_CODE_PREMIUM)
            dialog.dismiss()
        }

        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.showDialog()
    }
}
