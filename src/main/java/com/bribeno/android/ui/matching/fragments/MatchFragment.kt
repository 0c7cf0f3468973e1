/*
 * Shows the user's matches list and keeps it up to date. The view model supplies the adapter and
 * LiveData for loading, token expiry and unmatch state, and the observers map these onto the
 * progress bar, the list and the unmatch icon. Each resume reloads the list, re-attaches the
 * adapter and registers a receiver for notification broadcasts that trigger further reloads; pause
 * unregisters it. The notes text and the unmatch icon open the premium and unmatch screens for a
 * result, and a successful unmatch pops the navigation back stack.
 */
package com.bribeno.android.ui.matching.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.TutorialAdapter
import com.bribeno.android.ui.discover.models.LastMessageModel
import com.bribeno.android.ui.matching.activities.UnMatchActivity
import com.bribeno.android.ui.matching.viewmodels.MatchViewModel
import com.bribeno.android.ui.premium.activities.PremiumActivity
import com.bribeno.android.utils.StaticData
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.TutorialDialog

class MatchFragment : Fragment(), View.OnClickListener {

    private lateinit var matchViewModel: MatchViewModel
    /**
     * Host activity, cast in onCreateView; the cast throws if the fragment is hosted by an
     * activity that is not a BaseActivity.
     */
    var mActivity: BaseActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mActivity = activity as BaseActivity
        // Scoped to this fragment rather than its view, so the view model and the adapter it hands
        // out outlive a recreated view.
        matchViewModel = ViewModelProvider(this).get(MatchViewModel::class.java)

        return inflater.inflate(R.layout.fragment_matches, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the activity's redirect flag as soon as the matches view exists.
        mActivity?.isRedirectMatch = false
        requireView().findViewById<TextView>(R.id.tvNotes).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUnMatched).setOnClickListener(this)
        // Observers use viewLifecycleOwner, so they stop with the view and are added again for
        // each new view.
        observable()
        setMatchesList()
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Reassigns the layout manager and adapter each time it is called; every reload calls it
     * again, so the list shows whatever getMatchAdapter returns at that moment.
     */
    private fun setMatchesList() {
        requireView().findViewById<RecyclerView>(R.id.rcvUnMatched).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rcvUnMatched).adapter =
            matchViewModel.getMatchAdapter()

    }

    private fun observable() {
        matchViewModel.tokenExpired.observe(
            viewLifecycleOwner
        ) {
            // Any non-empty value shows the expired-session dialog; an empty value does nothing.
            if (it.isNotEmpty()) mActivity?.showExpiredDialog()
        }

        matchViewModel.isUnMatchUser.observe(viewLifecycleOwner) {
            // True shows the plain unmatch icon, false the red one.
            requireView().findViewById<ImageView>(R.id.ivUnMatched)
                .setImageResource(
                    if (it) R.drawable.icon_un_match_message
                    else R.drawable.icon_un_match_message_red
                )
        }

        matchViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (isLoading) View.VISIBLE else View.GONE
            // INVISIBLE rather than GONE keeps the list's space in the layout while the progress
            // bar shows.
            requireView().findViewById<RecyclerView>(R.id.rcvUnMatched).visibility =
                if (isLoading) View.INVISIBLE else View.VISIBLE
        }

    }

    /**
     * Registered in onResume and unregistered in onPause, so it acts only while the list is shown.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val extras: Bundle? = intent.extras
                if (extras != null) {
                    // Only the "type" extra is read; null extras or any other type are ignored.
                    // Each handled case reloads with getMatchingList(false) and then re-attaches
                    // the adapter.
                    when (extras.getString("type")) {
                        "USER_UNMATCHED" -> {
                            // Turns the unmatch icon red directly, without waiting for
                            // isUnMatchUser to change.
                            requireView().findViewById<ImageView>(R.id.ivUnMatched)
                                .setImageResource(R.drawable.icon_un_match_message_red)
                            matchViewModel.getMatchingList(false)
                            setMatchesList()
                        }
                        "MESSAGE" -> {
                            // Replaces the stored last message with an empty LastMessageModel as
                            // JSON, then clears the interaction flag and badge before reloading.
                            PreferenceHelper.lastMessageData = Gson().toJson(LastMessageModel())
                            PreferenceHelper.isInteractionNotification = false

                            mActivity?.isShowBadge(false)
                            matchViewModel.getMatchingList(false)
                            setMatchesList()
                        }
                        "SEND_MESSAGE" -> {
                            matchViewModel.getMatchingList(false)
                            setMatchesList()
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure, such as requireView throwing when the view is gone, is only printed
                // rather than propagated.
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        // Opening the list clears the interaction notification flag and hides the badge.
        PreferenceHelper.isInteractionNotification = false
        mActivity?.isShowBadge(false)
        requireView().findViewById<TextView>(R.id.tvNotes)
            .apply { text = PreferenceHelper.myNotes }
        setMatchesList()
        // Reloads on every resume with true, while the broadcast-driven reloads pass false.
        matchViewModel.getMatchingList(true)
        // Paired with the unregister in onPause, so broadcasts sent while paused are missed and
        // only the reload on the next resume picks up their changes.
        context?.registerReceiver(broadcastReceiver, IntentFilter(StaticData.ACTION_FROM_NOTIFICATION))

        // The tutorial shows on every resume while isMatchingTutorial is true; nothing here clears
        // the flag.
        if(PreferenceHelper.isMatchingTutorial){
            showTutorialDialog()
        }
        super.onResume()
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the views looked up by id. Both screens return to
        // onActivityResult, but only the unmatch request code is acted on there.
        when (v) {
            requireView().findViewById<View>(R.id.tvNotes) -> {
                startActivityForResult(
                    Intent(mActivity, PremiumActivity::class.java),
                    StaticData.REQUEST_CODE_PREMIUM
                )
            }
            requireView().findViewById<View>(R.id.ivUnMatched) -> {
                startActivityForResult(
                    Intent(mActivity, UnMatchActivity::class.java),
                    StaticData.REQUEST_CODE_UN_MATCHED
                )
            }
        }
    }


    private fun showTutorialDialog() {
        val dialog = TutorialDialog(mActivity, false)
        dialog.setContentView(R.layout.dialog_tutorial_discover)
        val tutorialLayout = dialog.findViewById(R.id.tutorialLayout) as RelativeLayout
        val viewPager = dialog.findViewById(R.id.viewPager) as ViewPager
        val circleIndicator = dialog.findViewById(R.id.circleIndicator) as CirclePageIndicator
        // Builds a four-page pager of match tutorial images with a matching background; the
        // adapter also receives the dialog and the pager.
        tutorialLayout.setBackgroundResource(R.drawable.tutorial_match_bg1)

        val imageArray =
            arrayListOf(
                R.drawable.tutorial_match_1,
                R.drawable.tutorial_match_2,
                R.drawable.tutorial_match_3,
                R.drawable.tutorial_match_4
            )

        viewPager.adapter = TutorialAdapter(mActivity, imageArray, dialog, "matching", viewPager)

        // Binds the indicator after the pager has its adapter, with a fixed dot radius of 15.
        circleIndicator.setViewPager(viewPager)
        circleIndicator.radius = 15f
        dialog.showDialog()
    }

    override fun onPause() {
        try {
            // Caught so that unregistering a receiver that is not registered only prints the
            // error.
            context?.unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the unmatch screen acts: it pops the nav host's back stack and
        // leaves this screen. Premium results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == StaticData.REQUEST_CODE_UN_MATCHED) {
            val navHostFragment =
                fragmentManager!!.findFragmentById(R.id.nav_host_fragment)!!
            navHostFragment.findNavController().popBackStack()
        }
    }


}
