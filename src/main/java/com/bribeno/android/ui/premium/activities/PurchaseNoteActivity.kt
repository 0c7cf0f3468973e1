/*
 * Shows a screen for buying notes, with a rotating feature slider, the current note balance and a
 * list of note plans whose adapter comes from PremiumViewModel. onCreate attaches every observer
 * before calling initializeInApp and getPremiumPlanList. The view model supplies the BillingClient
 * through billingClientLive and a chosen plan through purchaseNoteLive. purchaseNoteDialog then
 * looks up that product's details and starts the billing flow. A successful purchase status makes
 * the screen re-read the balance from PreferenceHelper, and onDestroy stops the slider timer.
 */
package com.bribeno.android.ui.premium.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.premium.adapters.FeatureSliderAdapter
import com.bribeno.android.ui.premium.viewmodels.PremiumViewModel
import com.bribeno.android.utils.StaticData
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.CirclePageIndicator

class PurchaseNoteActivity : BaseActivity() {

    private lateinit var featureDescriptionList: Array<out String>
    private lateinit var featureTitleList: Array<out String>
    private lateinit var premiumVM: PremiumViewModel
    /**
     * Assigned only when billingClientLive emits. purchaseNoteDialog reads it, so the view model
     * has to emit a client before any plan arrives through purchaseNoteLive.
     */
    private lateinit var billingClient:BillingClient
    // Runs the slider's auto-advance; its callbacks are removed in onDestroy.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_note)

        // Selecting the TextView is what lets a marquee-ellipsized title scroll.
        findViewById<TextView>(R.id.a_premium_tv_title).isSelected = true

        premiumVM = ViewModelProvider(this).get(PremiumViewModel::class.java)
        featureTitleList = resources.getStringArray(R.array.array_premium_feature_title)
        featureDescriptionList =
            resources.getStringArray(R.array.array_premium_feature_description)
        setFeatureSlider()
        // The balance comes from PreferenceHelper.myNotes, not from the view model.
        findViewById<TextView>(R.id.tvTotalNotes).text = PreferenceHelper.myNotes
        findViewById<RecyclerView>(R.id.rcvNotes).layoutManager = LinearLayoutManager(this)
        // The adapter is taken from the view model, so the activity never fills the plan list
        // itself.
        findViewById<RecyclerView>(R.id.rcvNotes).adapter = premiumVM.mNotePlanAdapter
        premiumVM.isLoading.observe(this, Observer {
            showLoadingDialog(it)
        })
        // Only a successful status is acted on: the balance is re-read and the server message is
        // shown. A failed status changes nothing here.
        premiumVM.notePurchaseStatus.observe(this, Observer {
            if (it.success) {
                findViewById<TextView>(R.id.tvTotalNotes).text = PreferenceHelper.myNotes
                Validator.showSnackBar(applicationContext, findViewById<RecyclerView>(R.id.rcvNotes), it.message, R.color.colorWhite)

            }
        })
        premiumVM.billingClientLive.observe(this, Observer {
            billingClient=it
        })
        premiumVM.purchaseNoteLive.observe(this, Observer {
            // An empty in_app_id is skipped, so a value with no product id never starts a
            // purchase.
            if(it.in_app_id.isNotEmpty()) {
                purchaseNoteDialog(it.in_app_id)
            }
        })
        premiumVM.isLoadedData.observe(this, Observer {
            // Loading the elevate status waits until the view model reports its data as loaded;
            // false does nothing.
            if (it)
                premiumVM.loadElevateStatus()
        })
        premiumVM.initializeInApp(this)
        premiumVM.getPremiumPlanList()

        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }


    }


    private fun setFeatureSlider() {
        findViewById<ViewPager>(R.id.viewPagerFeature).adapter = FeatureSliderAdapter(
            this,
            resources.obtainTypedArray(R.array.array_premium_feature_image),
            resources.getStringArray(R.array.array_premium_feature_header),
            resources.getStringArray(
                R.array.array_premium_feature_body)
        )
        findViewById<CirclePageIndicator>(R.id.pageIndicator).setViewPager(
            findViewById<ViewPager>(
                R.id.viewPagerFeature
            )
        )
        findViewById<CirclePageIndicator>(R.id.pageIndicator).setRadius(15f)

        // Auto-advance the feature slider every 4 seconds, wrapping after the third page
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The wrap point is fixed at index 2 rather than taken from the adapter's page
                // count, so the pages cycle 0, 1, 2, 0 every 4000 ms.
                if (findViewById<ViewPager>(R.id.viewPagerFeature).currentItem == 2) {
                    findViewById<ViewPager>(R.id.viewPagerFeature).setCurrentItem(0);
                } else
                    findViewById<ViewPager>(R.id.viewPagerFeature).setCurrentItem(
                        findViewById<ViewPager>(R.id.viewPagerFeature).currentItem + 1
                    );
                // Schedules itself again, so the rotation runs repeatedly until onDestroy removes
                // it.
                handler.postDelayed(this, 4000)
            }
        }, 4000)
    }

    private fun purchaseNoteDialog(inAppId: String) {
        // If the client is not ready, the request is only logged and dropped; nothing is shown to
        // the user.
        if(billingClient.isReady){
            // Asks for details of just this one product id, as the one-time in-app type.
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(inAppId)).setType("inapp")
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult,
                                                         skuDetailsList ->

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList!!.isNotEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        // Each returned entry is checked against the requested id, so only that
                        // product opens a billing flow.
                        if (skuDetails.sku == inAppId) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            // The purchase outcome does not come back here. It arrives through the
                            // purchases-updated listener the client was built with.
                            billingClient.launchBillingFlow(this, flowParams)
                        }
                    }
                }else StaticData.myLog("In-App", skuDetailsList.toString())

            }
        }else StaticData.myLog("In-App", "Billing Client not ready")
    }

    /**
     * Always reports RESULT_OK with an empty Intent, whether or not anything was bought, and
     * replaces the default back handling.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Has the View parameter a layout click handler needs. It closes without setting a result, so
     * the caller gets RESULT_CANCELED unless a result was set earlier.
     */
    fun onBackButton(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, including the self-rescheduling
        // slider runnable, so it stops running on views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
