/*
 * Shows the user's own profile in a nav host that switches between an edit screen and a view
 * screen, driven by two tab labels, tvEdit and tvView. On creation it asks ProfileViewModel for
 * the profile details and observes the result. Each successful load stores the profile, opens the
 * edit screen and may start the first-run forms. The first-run forms are chained through
 * onActivityResult. The tab styling appears four times (redirectEditProfile, onEditClick,
 * onViewClick, onBackPressed), and each copy disables the active tab, so a change to the look must
 * be made in all four.
 */
package com.bribeno.android.ui.profile.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.commons.adapters.TutorialAdapter
import com.bribeno.android.ui.profile.viewmodels.ProfileViewModel
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.TutorialDialog
import com.bribeno.android.views.player.AudioListObserver

import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseActivity() {

    private lateinit var profileViewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setupViewModels()
        // Must run after setupViewModels, because profileViewModel is lateinit and reading it
        // earlier throws.
        observeViewModels()
    }

    private fun setupViewModels() {
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        // The request starts before the observer exists. LiveData hands its latest value to an
        // observer once the activity is started, so the result is not lost.
        profileViewModel.getProfileDetails(true)
    }

    private fun observeViewModels() {
        profileViewModel.profileInfo.observe(this, Observer { info ->
            if (info.success) {
                userProfile = info
                PreferenceHelper.profileLastPage = 0
                // This runs on every successful load, including the reload after request 102. It
                // navigates by destination id, not by action, so it works from whichever screen is
                // showing.
                redirectEditProfile()
                // A profile still without its required basics (no age yet) opens the first-run form,
                // under a request code that no other profile screen uses.
                if (!PreferenceHelper.isProfileCompleteRequirement && info.personal_details.age == "0")
                    startActivityForResult(Intent(this, BasicInfoActivity::class.java), 100)
            }
        })
    }

    override fun setProfilePercentage() {
        try {
            // The stored total goes through toInt before the percent sign is appended. Any
            // exception while setting the text or colour is printed and the label is left
            // unchanged.
            tvPercentage.text = PreferenceHelper.totalPercentage.toInt().toString() + "%"
            tvPercentage.setTextColor(
                ContextCompat.getColor(
                    this, if (PreferenceHelper.isProfileCompleted)
                        R.color.colorPrimary
                    else
                        R.color.colorText
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun redirectEditProfile() {
        AudioListObserver.getInstance().stop()
        tvEdit.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        tvView.setTextColor(ContextCompat.getColor(this, R.color.colorGrayText))
        tvEdit.setBackgroundResource(R.drawable.bg_bottom_orange_line)
        tvView.setBackgroundResource(0)
        // Disabling the active tab matters because the click handlers navigate by actions tied to
        // the other screen. A second click on the current tab would ask for an action the current
        // destination does not have.
        tvEdit.isEnabled = false
        tvView.isEnabled = true
        val fragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)
        // The !! throws if the layout has no fragment with id a_fragment_nav_host.
        fragment!!.findNavController().navigate(R.id.navigation_edit_profile)
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    fun onEditClick(view: View) {
        AudioListObserver.getInstance().stop()
        tvEdit.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        tvView.setTextColor(ContextCompat.getColor(this, R.color.colorGrayText))
        tvEdit.setBackgroundResource(R.drawable.bg_bottom_orange_line)
        tvView.setBackgroundResource(0)
        tvEdit.isEnabled = false
        tvView.isEnabled = true
        val fragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)
        // This action is defined from the view screen. The call only succeeds while view is
        // current, which tvEdit being enabled only there ensures.
        fragment!!.findNavController()
            .navigate(R.id.action_nav_view_profile_to_nav_edit_profile)
    }

    fun onViewClick(view: View) {
        AudioListObserver.getInstance().stop()
        tvEdit.setTextColor(ContextCompat.getColor(this, R.color.colorGrayText))
        tvView.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        tvEdit.setBackgroundResource(0)
        tvView.setBackgroundResource(R.drawable.bg_bottom_orange_line)
        tvEdit.isEnabled = true
        tvView.isEnabled = false
        val fragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)
        // This is the reverse action, valid only while the edit screen is current.
        fragment!!.findNavController()
            .navigate(R.id.action_nav_edit_profile_to_nav_view_profile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The first-run basic form, once saved, leads on to the extra-info form; its result reloads the profile.
        if (requestCode == 100 && resultCode == RESULT_OK) startActivityForResult(Intent(this, ExtraInfoActivity::class.java), 102)
        // Request 102 reloads the profile whatever its result code, so cancelling the extra-info
        // form still refreshes the data.
        if (requestCode == 102) profileViewModel.getProfileDetails(true)
        // Forward results to the fragment currently shown in the nav host
        val fragment =
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)
        if (fragment is NavHostFragment) {
            // primaryNavigationFragment is the destination fragment on top of the nav host. When
            // it is null, the result goes only to super.
            val childFragment = fragment.childFragmentManager.primaryNavigationFragment
            childFragment?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        AudioListObserver.getInstance().stop()
        val fragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.a_fragment_nav_host)
        // Back on the edit screen closes the activity. From any other screen, super pops one
        // destination and the tabs are restyled as Edit, which assumes the screen underneath is
        // the edit screen.
        if (fragment!!.findNavController().currentDestination?.id == R.id.navigation_edit_profile) {
            finish()
        } else {
            super.onBackPressed()
            tvEdit.setTextColor(ContextCompat.getColor(this, R.color.colorText))
            tvView.setTextColor(ContextCompat.getColor(this, R.color.colorGrayText))
            tvEdit.setBackgroundResource(R.drawable.bg_bottom_orange_line)
            tvView.setBackgroundResource(0)
            tvEdit.isEnabled = false
            tvView.isEnabled = true
        }
    }

    // Intentionally empty; this screen does nothing on the notes refresh callback.
    override fun onRefreshNotes() {}

    override fun onResume() {
        super.onResume()
        hideKeyboard(tvEdit)
        // The tutorial reappears on each resume for as long as this preference flag stays true.
        if (PreferenceHelper.isProfileTutorial) {
            showTutorialDialog()
        }
    }

    // Returns the stored completion flag. When the flag is false it also shows a red snackbar
    // anchored on tvEdit.
    override fun checkEqual(): Boolean {
        if (!PreferenceHelper.isProfileCompleted) {
            Validator.showSnackBarAlert(
                this,
                tvEdit,
                resources.getString(R.string.lbl_incomplete_profile),
                R.color.colorRed
            )
        }
        return PreferenceHelper.isProfileCompleted
    }

    private fun showTutorialDialog() {
        val dialog = TutorialDialog(this, false)
        dialog.setContentView(R.layout.dialog_tutorial_discover)
        dialog.setTransparency()
        val viewPager = dialog.findViewById<View>(R.id.viewPager) as ViewPager
        val circleIndicator = dialog.findViewById<View>(R.id.circleIndicator) as CirclePageIndicator
        // The pager gets a single page. The adapter also receives the dialog, the "profile" key
        // and the pager itself.
        val list = ArrayList<Int>()
        list.add(R.drawable.tutorial_profile_1)
        val adapter = TutorialAdapter(this, list, dialog, "profile", viewPager)
        viewPager.adapter = adapter
        circleIndicator.setViewPager(viewPager)
        circleIndicator.setRadius(15f)
        dialog.showDialog()
    }
}
