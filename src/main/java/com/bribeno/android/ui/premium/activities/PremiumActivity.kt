/*
 * Shows the premium membership screen: an auto-advancing feature slider, the note plan list, and
 * either the purchase sections or the premium perks, chosen by
 * PreferenceHelper.isMembershipPremium. onCreate registers observers on PremiumViewModel before
 * calling initializeInApp and getPremiumPlanList, so results come back through LiveData.
 * billingClientLive supplies the BillingClient, purchaseNoteLive and activePremiumLive start Play
 * Billing flows, and the status streams refresh the note count and show snackbars. isLoadedData
 * triggers the elevate status load, which drives the elevate label or countdown. The shared
 * mHandler runs both sliders, and onDestroy clears it and cancels the view model's countdown
 * timer.
 */
package com.bribeno.android.ui.premium.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import com.telbeno.android.utils.DateUtils
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.makeLinks
import com.bribeno.android.extensions.setColorOfSubstring
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.premium.adapters.FeatureSliderAdapter
import com.bribeno.android.ui.premium.adapters.PremiumFeatureAdapter
import com.bribeno.android.ui.premium.viewmodels.PremiumViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CirclePageIndicator
import com.bribeno.android.views.CustomDialog
import kotlinx.android.synthetic.main.activity_premium.*

class PremiumActivity : BaseActivity() {
    // Assigned only in showDetailsDialog, and the premiumStatus observer dismisses it, so the
    // success path expects the details dialog to have been built first.
    private lateinit var dialogDetails: CustomDialog
    private lateinit var premiumVM: PremiumViewModel
    // Set only by the billingClientLive observer, so both purchase functions rely on that observer
    // having run before they read isReady.
    private lateinit var billingClient: BillingClient
    // Loaded once in onCreate; the details dialog uses the titles both for its adapter and for its
    // wrap index (size - 1).
    private lateinit var featureTitleList: Array<String>
    private lateinit var featureDescriptionList: Array<String>
    // Runs both sliders' auto-advance; its callbacks are removed in onDestroy.
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        a_premium_tv_title.isSelected = true

        // Scoped to this activity, so the same view model, and its adapters and timer, survives
        // configuration changes.
        premiumVM = ViewModelProvider(this)[PremiumViewModel::class.java]

        featureTitleList = resources.getStringArray(R.array.array_premium_feature_title)
        featureDescriptionList = resources.getStringArray(R.array.array_premium_feature_description)

        setFeatureSlider()

        // llPremiumMessage is visible in both branches; only the purchase sections, the perks
        // label and the header text differ.
        if (PreferenceHelper.isMembershipPremium){
            llActivePremium.visibility = View.GONE
            llActivePremiumOther.visibility = View.GONE
            llPremiumMessage.visibility = View.VISIBLE
            tvYourPerks.visibility = View.VISIBLE
            tvHeader.text = getString(R.string.lbl_you_are_premium_user)
        }else{
            llActivePremium.visibility = View.VISIBLE
            llActivePremiumOther.visibility = View.VISIBLE
            llPremiumMessage.visibility = View.VISIBLE
            tvYourPerks.visibility = View.GONE
            tvHeader.text = getString(R.string.lbl_become_a_premium_member)
            tvRenews.text = getString(R.string.lbl_you_will_get_all_of_the_below)
        }

        // Shows the stored note count string; it is refreshed again in onResume and after each
        // successful purchase.
        tvTotalNotes.text = PreferenceHelper.myNotes

        rcvNotes.layoutManager = LinearLayoutManager(this)
        rcvNotes.adapter = premiumVM.mNotePlanAdapter

        // Every observer uses the activity as lifecycle owner, so updates arrive only while it is
        // active and stop on destroy.
        premiumVM.isLoading.observe(this, { isLoading ->
            showLoadingDialog(isLoading)
        })

        premiumVM.renewsDate.observe(this, {
            // The premium flag is read when the date arrives, so a non-premium user keeps the "you
            // will get all of the below" text.
            if (PreferenceHelper.isMembershipPremium) {
                tvRenews.text = getString(R.string.lbl_renews, DateUtils.getFormatDate(it, DateUtils.DATE_FORMAT_5))
                tvHeader.text = getString(R.string.lbl_you_are_premium_user)
            }
        })

        premiumVM.notePurchaseStatus.observe(this, {
            // Failed results are ignored; on success the count is reread from preferences and the
            // message is shown anchored on rcvNotes.
            if (it.success){
                tvTotalNotes.text = PreferenceHelper.myNotes
                Validator.showSnackBar(applicationContext, rcvNotes, it.message, R.color.colorWhite)
            }
        })

        premiumVM.premiumStatus.observe(this, {
            // Hides both purchase sections but leaves tvYourPerks and the header as they were
            // until renewsDate updates the header.
            if (it.success){
                dialogDetails.dismiss()

                llActivePremium.visibility = View.GONE
                llActivePremiumOther.visibility = View.GONE
                llPremiumMessage.visibility = View.VISIBLE

                tvTotalNotes.text = PreferenceHelper.myNotes
                Validator.showSnackBar(applicationContext, rcvNotes, it.message, R.color.colorWhite)
            }
        })

        premiumVM.billingClientLive.observe(this, {
            // Each posted client replaces the previous one; the purchase functions always use the
            // latest.
            billingClient = it
        })

        premiumVM.purchaseNoteLive.observe(this, {
            // An empty in_app_id means there is nothing to buy; a non-empty one starts an INAPP
            // purchase, while activePremiumLive starts a SUBS one.
            if (it.in_app_id.isNotEmpty()){
                purchaseNoteDialog(it.in_app_id)
            }
        })

        premiumVM.activePremiumLive.observe(this, {
            if (it.in_app_id.isNotEmpty()){
                purchasePremiumDialog(it.in_app_id)
            }
        })

        premiumVM.elevateStatus.observe(this,  {
            // Unsuccessful results leave the label untouched; when elevated, the view model's
            // timer writes a countdown from remaining_sec into tvElevateProfile.
            if (it.success) {
                if (it.is_elevated){
                    premiumVM.setTimer(it.remaining_sec, tvElevateProfile)
                }else{
                    tvElevateProfile.text = getString(R.string.lbl_elevate_profile)
                }
            }
        })

        premiumVM.isLoadedData.observe(this, {
            // Elevate status is requested only once the view model reports true; false does
            // nothing.
            if (it) {
                premiumVM.loadElevateStatus()
            }
        })

        premiumVM.initializeInApp(this)
        premiumVM.getPremiumPlanList()
    }

    private fun setFeatureSlider() {
        viewPagerFeature.adapter = FeatureSliderAdapter(
            this,
            resources.obtainTypedArray(R.array.array_premium_feature_image),
            resources.getStringArray(R.array.array_premium_feature_header),
            resources.getStringArray(R.array.array_premium_feature_body)
        )

        // The indicator follows page changes of the same pager, so it stays in step with the
        // auto-advance below.
        pageIndicator.setViewPager(viewPagerFeature)
        pageIndicator.setRadius(15f)

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Wraps after index 2, so the pages cycle 0, 1, 2, 0.
                if (viewPagerFeature.currentItem == 2) {
                    viewPagerFeature.currentItem = 0
                }else{
                    viewPagerFeature.currentItem = viewPagerFeature.currentItem + 1
                }
                // The runnable posts itself again, so the slider advances every 4 seconds until
                // onDestroy removes it.
                mHandler.postDelayed(this, 4000)
            }
        }, 4000)
    }

    // The View parameter matches the signature that layout onClick handlers require.
    fun showDetailsDialog(view: View) {
        // A new dialog is built on every call and replaces the previous reference.
        dialogDetails = CustomDialog(this, false)
        dialogDetails.setContentView(R.layout.dialog_premium_details)

        val pager: ViewPager = dialogDetails.findViewById(R.id.d_premium_vp_features)
        val indicator: CirclePageIndicator = dialogDetails.findViewById(R.id.d_premium_indicator)
        val tvTerms: TextView = dialogDetails.findViewById(R.id.d_premium_details_tv_terms)
        val tvClose: TextView = dialogDetails.findViewById(R.id.d_premium_tv_close)
        val rcvPlans: RecyclerView = dialogDetails.findViewById(R.id.rcvPlanes)

        // Turns the lbl_terms text into a clickable span that opens the terms page through
        // openLink.
        tvTerms.makeLinks(
            Pair(
                getString(R.string.lbl_terms),
                View.OnClickListener { openLink("https://services.company.example/terms-of-services") }
            )
        )

        rcvPlans.layoutManager = LinearLayoutManager(this)
        rcvPlans.adapter = premiumVM.mPremiumPlanAdapter

        // Titles and descriptions are passed as parallel arrays, so their indexes must match.
        pager.adapter = PremiumFeatureAdapter(this, featureTitleList, featureDescriptionList)

        indicator.setViewPager(pager)
        indicator.setRadius(15f)

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Wraps from the last title back to 0; with four titles the pages go 0, 1, 2, 3,
                // 0, every 2 seconds.
                if (pager.currentItem == featureTitleList.size - 1) {
                    pager.currentItem = 0
                }else{
                    pager.currentItem = pager.currentItem + 1
                }
                // Like the main slider, it reposts itself until onDestroy clears mHandler.
                mHandler.postDelayed(this, 2000)
            }
        }, 2000)

        tvClose.setOnClickListener { dialogDetails.dismiss() }

        // The dialog is always built, but only non-premium users see it.
        if (!PreferenceHelper.isMembershipPremium) dialogDetails.showDialog()
    }

    fun showElevateProfileDialog(view: View) {
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_elevate_profile)


        val tvMessage = dialog.findViewById<TextView>(R.id.tvSubTitle)
        val tvOK = dialog.findViewById<TextView>(R.id.tvOK)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvClose)
        val tvlNotes = dialog.findViewById<TextView>(R.id.tvlNotes)

        // The balance is shown as stored, without parsing.
        tvlNotes.text = PreferenceHelper.myNotes

        val mString = getString(R.string.lbl_50_notes)
        // Highlights the lbl_50_notes text inside the subtitle in dark red.
        tvMessage.setColorOfSubstring(mString, R.color.colorDarkRed, true)

        tvOK.setOnClickListener {
            // The stored string is parsed here: "30" shows the not-enough-notes alert, while "50"
            // or more asks the view model to elevate. The dialog closes in both cases.
            if (PreferenceHelper.myNotes?.toInt()!! < 50) {
                Validator.showSnackBarAlert(this, view, getString(R.string.alt_enough_notes), R.color.colorRed)
            }else{
                premiumVM.elevateProfile()
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }

        // Reads the latest elevate status: if already elevated, the "more" dialog is shown instead
        // of this one.
        if (premiumVM.elevateStatus.value!!.is_elevated){
            showElevateProfileMoreDialog()
        }else{
            dialog.showDialog()
        }
    }

    // Mirrors the elevate dialog, but a balance below 50 opens another PremiumActivity for buying
    // notes instead of showing an alert.
    private fun showElevateProfileMoreDialog(){
        val dialog = CustomDialog(this, false)
        dialog.setContentView(R.layout.dialog_elevate_more)

        val tvMessage = dialog.findViewById<TextView>(R.id.tvSubTitle)
        val tvOK = dialog.findViewById<TextView>(R.id.tvOK)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvClose)
        val tvlNotes = dialog.findViewById<TextView>(R.id.tvlNotes)

        tvlNotes.text = PreferenceHelper.myNotes

        val mString = getString(R.string.lbl_50_notes)
        tvMessage.setColorOfSubstring(mString, R.color.colorDarkRed, true)

        tvOK.setOnClickListener {
            if (PreferenceHelper.myNotes?.toInt()!! < 50) {
                // REQUEST_CODE_PREMIUM pairs with the RESULT_OK that both back paths set below.
                startActivityForResult(Intent(this, PremiumActivity::class.java), StaticData.REQUEST_CODE_PREMIUM)
            }else{
                premiumVM.elevateProfile()
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.showDialog()
    }

    // Queries the single INAPP product asynchronously, then launches the billing flow for the
    // matching SKU from the callback. If the client is not ready or the query fails, it only logs.
    private fun purchaseNoteDialog(inAppID: String){
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(inAppID))
                .setType(BillingClient.SkuType.INAPP)
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList!!.isNotEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        if (skuDetails.sku == inAppID) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            billingClient.launchBillingFlow(this, flowParams)
                        }
                    }
                } else {
                    StaticData.myLog("In-App", "$skuDetailsList")
                }
            }
        } else {
            StaticData.myLog("In-App", "Billing Client not ready")
        }
    }

    // Same flow as purchaseNoteDialog but for the SUBS type; a failed query is not logged here,
    // only a client that is not ready.
    private fun purchasePremiumDialog(inAppID: String){
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(inAppID))
                .setType(BillingClient.SkuType.SUBS)
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList!!.isNotEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        if (skuDetails.sku == inAppID) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            billingClient.launchBillingFlow(this, flowParams)
                        }
                    }
                }
            }
        } else {
            StaticData.myLog("In-App", "Billing Client not ready")
        }
    }

    fun onBackButton(view: View) {
        // Returning RESULT_OK with an empty intent lets a caller that used REQUEST_CODE_PREMIUM
        // refresh after coming back.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    // The system back button returns the same result as onBackButton.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    // Refreshes the balance on return, for example from the nested PremiumActivity opened to buy
    // notes.
    override fun onResume() {
        super.onResume()
        tvTotalNotes.text = PreferenceHelper.myNotes
    }

    override fun onDestroy() {
        super.onDestroy()
        premiumVM.countDownTimer?.cancel()
        // Passing null removes every pending runnable on mHandler, which stops both sliders.
        mHandler.removeCallbacksAndMessages(null)
    }
}
