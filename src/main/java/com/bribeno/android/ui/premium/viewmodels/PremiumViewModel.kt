/*
 * Loads note-pack and premium plans from the backend, runs Google Play purchases for whichever
 * plan the user tapped, and reports every outcome through LiveData. The adapters call back into
 * onNotePlanClick or onPremiumPlanClick, which store the chosen plan and set isActivePremium. When
 * Play reports a purchased item, onPurchasesUpdated uses that flag to choose setPremiumUser or
 * consume-then-purchaseNotes. Each web callback clears isLoading, sends failures to errorMessage
 * and token expiry to tokenExpired. Successful calls also update the shared PreferenceHelper note
 * count. initializeInApp must run before any purchase, because it creates the billing client that
 * delivers purchase results here.
 */
package com.bribeno.android.ui.premium.viewmodels

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.telbeno.android.utils.DateUtils
import com.bribeno.android.interfaces.InterfaceNoteClick
import com.bribeno.android.interfaces.InterfaceWebResponse
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.services.WebMethod
import com.bribeno.android.ui.premium.adapters.NotePlanAdapter
import com.bribeno.android.ui.premium.adapters.PremiumPlanAdapter
import com.bribeno.android.ui.premium.models.ElevateModel
import com.bribeno.android.ui.premium.models.NotePlanList
import com.bribeno.android.ui.premium.models.NotesDetailsModel
import com.bribeno.android.ui.premium.models.PlanListDetails
import com.bribeno.android.ui.premium.models.PremiumListModel
import com.bribeno.android.ui.reports.models.DeductNoteModel
import com.bribeno.android.utils.StaticData

class PremiumViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener, ConsumeResponseListener,
    InterfaceNoteClick {
    /**
     * Assigned only in initializeInApp; consumeAsync in onPurchasesUpdated reads it, so that
     * method must have run first.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Records which kind of plan was tapped last: true for a premium plan, false for a note pack.
     * onPurchasesUpdated branches on it, so the tap must happen before the purchase result
     * arrives.
     */
    var isActivePremium = false
    /**
     * Kept as a field so setTimer can cancel the running countdown before it starts another.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Both adapters receive this view model as their InterfaceNoteClick, so taps on a row come
     * back as onNotePlanClick or onPremiumPlanClick.
     */
    val mNotePlanAdapter = NotePlanAdapter(this)
    val mPremiumPlanAdapter = PremiumPlanAdapter(this)
    var isLoading: MutableLiveData<Boolean>
    var errorMessage: MutableLiveData<String>
    var tokenExpired: MutableLiveData<String>
    var renewsDate: MutableLiveData<String>
    var isLoadedData: MutableLiveData<Boolean>
    var notePurchaseStatus: MutableLiveData<NotesDetailsModel>
    var premiumStatus: MutableLiveData<NotesDetailsModel>
    var elevateProfileMessage: MutableLiveData<DeductNoteModel>
    var purchaseNoteLive: MutableLiveData<NotePlanList>
    var activePremiumLive: MutableLiveData<PlanListDetails>
    var elevateStatus: MutableLiveData<ElevateModel>
    var webMethod: WebMethod
    /**
     * planData through elevateModel are passed into their matching WebMethod call and replaced by
     * the object that call's callback returns.
     */
    var planData: PremiumListModel
    var commonStatus: NotesDetailsModel
    var noteStatus: NotesDetailsModel
    var elevateProfileStatus: DeductNoteModel
    var elevateModel: ElevateModel
    /**
     * Set only when billing setup reports OK, so an observer that gets a value knows the client is
     * connected.
     */
    var billingClientLive: MutableLiveData<BillingClient>


    init {
        isLoading = MutableLiveData()
        errorMessage = MutableLiveData()
        tokenExpired = MutableLiveData()
        renewsDate = MutableLiveData()
        isLoadedData = MutableLiveData()
        notePurchaseStatus = MutableLiveData()
        premiumStatus = MutableLiveData()
        elevateProfileMessage = MutableLiveData()
        purchaseNoteLive = MutableLiveData()
        activePremiumLive = MutableLiveData()
        elevateStatus = MutableLiveData()
        webMethod = WebMethod(application)
        planData = PremiumListModel()
        commonStatus = NotesDetailsModel()
        noteStatus = NotesDetailsModel()
        elevateProfileStatus = DeductNoteModel()
        elevateModel = ElevateModel()
        billingClientLive = MutableLiveData()

        planData = PremiumListModel()
        elevateProfileStatus = DeductNoteModel()
        // Seeds the selected-plan and elevate LiveData with empty models so their value is
        // non-null before the first tap or load.
        purchaseNoteLive.value = NotePlanList()
        activePremiumLive.value = PlanListDetails()
        elevateStatus.value = ElevateModel()
        isLoadedData.value = false

    }

    /**
     * Registers this view model as the PurchasesUpdatedListener, so every purchase result from
     * this client arrives in onPurchasesUpdated. Any non-OK setup result publishes nothing.
     */
    fun initializeInApp(context: Context) {
        billingClient = BillingClient.newBuilder(context).setListener(this)
            .enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==
                    BillingClient.BillingResponseCode.OK
                ) {
                    StaticData.myLog("--", "onBillingSetupFinished")
                    billingClientLive.value = billingClient
                }
            }

            // A dropped connection is only logged; nothing here reconnects or clears
            // billingClientLive.
            override fun onBillingServiceDisconnected() {
                StaticData.myLog("--", "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Fetches both plan lists. On success it refills both adapters, publishes the premium end
     * date, and flips isLoadedData to true.
     */
    fun getPremiumPlanList() {
        isLoading.value = true
        webMethod.getPremiumPlanList(
            PreferenceHelper.userId, PreferenceHelper.userToken, planData, object :
                InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    planData = mObject as PremiumListModel
                    isLoading.value = false

                    if (planData.success) {
                        mNotePlanAdapter.addAll(planData.notes_plan_list, true)
                        mPremiumPlanAdapter.addAll(planData.premium_plan_list, true)
                        renewsDate.value = planData.premium_last_date
                        isLoadedData.value = true
                    } else {
                        // A response with success false still clears isLoading but only raises the
                        // server message; adapters and renewsDate stay as they were.
                        errorMessage.value = planData.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    planData = mObject as PremiumListModel
                    tokenExpired.value = planData.message
                }

            })
    }

    /**
     * Runs after a note pack has been bought. noteId is the plan's in_app_id and paymentId is the
     * Play order id. On success the server's remaining_notes overwrites PreferenceHelper.myNotes
     * before notePurchaseStatus is posted.
     */
    private fun purchaseNotes(noteId: String, paymentId: String) {
        isLoading.value = true
        webMethod.purchaseNotes(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            noteId,
            paymentId,
            noteStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    noteStatus = mObject as NotesDetailsModel
                    isLoading.value = false

                    if (noteStatus.success) {
                        PreferenceHelper.myNotes = noteStatus.notes_details.remaining_notes
                        notePurchaseStatus.value = noteStatus
                    } else {
                        errorMessage.value = noteStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    noteStatus = mObject as NotesDetailsModel
                    tokenExpired.value = noteStatus.message
                }

            })
    }

    /**
     * Registers a premium purchase with the backend. planId is the plan's in_app_id and paymentId
     * is the Play purchase token.
     */
    private fun setPremiumUser(planId: String, paymentId: String) {
        println("----ID--" + planId)
        println("----PaymentId--" + paymentId)
        isLoading.value = true
        webMethod.setPremiumUser(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            planId,
            paymentId,
            commonStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    commonStatus = mObject as NotesDetailsModel
                    isLoading.value = false

                    // On success it marks membership premium, updates the stored note count, and
                    // reloads the plan list so renewsDate and both adapters reflect the new plan.
                    // That reload sets isLoading back to true until it answers.
                    if (commonStatus.success) {
                        premiumStatus.value = commonStatus
                        PreferenceHelper.isMembershipPremium = true
                        PreferenceHelper.myNotes = commonStatus.notes_details.remaining_notes
                        getPremiumPlanList()
                    } else {
                        errorMessage.value = commonStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    commonStatus = mObject as NotesDetailsModel
                    tokenExpired.value = commonStatus.message
                }

            })
    }

    /**
     * Calls extendConversationAPI with fixed arguments and the "elevate_profile" action. On
     * success it stores the new note balance and chains into loadElevateStatus.
     */
    fun elevateProfile() {
        isLoading.value = true
        webMethod.extendConversationAPI(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            "",
            "50",
            "elevate_profile",
            elevateProfileStatus,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    elevateProfileStatus = mObject as DeductNoteModel
                    isLoading.value = false

                    if (elevateProfileStatus.success) {
                        elevateProfileMessage.value = elevateProfileStatus
                        PreferenceHelper.myNotes = elevateProfileStatus.notes_details.remaining_notes
                        loadElevateStatus()
                    } else {
                        errorMessage.value = elevateProfileStatus.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    elevateProfileStatus = mObject as DeductNoteModel
                    tokenExpired.value = elevateProfileStatus.message
                }
            })
    }

    /**
     * Does not set isLoading itself. It runs after elevateProfile succeeds, leaving that call's
     * loading state on until this answers, and when a countdown from setTimer finishes.
     */
    fun loadElevateStatus() {
        webMethod.getElevateProfileStatus(
            PreferenceHelper.userId,
            PreferenceHelper.userToken,
            elevateModel,
            object : InterfaceWebResponse {
                override fun onSuccess(mObject: Any) {
                    elevateModel = mObject as ElevateModel
                    isLoading.value = false

                    if (elevateModel.success) {
                        elevateStatus.value = elevateModel
                    } else {
                        errorMessage.value = elevateModel.message
                    }
                }

                override fun onFailed(message: String, goBack: Boolean) {
                    errorMessage.value = message
                    isLoading.value = false
                }

                override fun onTokenExpired(mObject: Any) {
                    elevateModel = mObject as ElevateModel
                    tokenExpired.value = elevateModel.message
                }

            })
    }

    /**
     * Counts down second * 1000 ms in 1000 ms ticks. For example, second = 90 gives a 90000 ms
     * timer that rewrites textView about once a second with the formatted remaining time. When it
     * finishes, the elevate status is fetched again.
     */
    fun setTimer(second: Long, textView: TextView) {
        // Cancels any earlier countdown first, so two timers never write to the same TextView.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(second * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = DateUtils.getTimeFromMilliSeconds(millisUntilFinished)
            }

            override fun onFinish() {
                loadElevateStatus()
            }
        }
        countDownTimer?.cancel()
        countDownTimer?.start()
    }


    /**
     * Stores the tapped note pack for onPurchasesUpdated to read, and sends it down the consumable
     * branch.
     */
    override fun onNotePlanClick(notePlan: NotePlanList) {
        purchaseNoteLive.value = notePlan
        isActivePremium = false
    }

    /**
     * Stores the tapped premium plan and sends the next purchase result down the setPremiumUser
     * branch.
     */
    override fun onPremiumPlanClick(premiumPlan: PlanListDetails) {
        activePremiumLive.value = premiumPlan
        isActivePremium = true
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only the first purchase in the list is handled. A null list gives a null products, so
        // nothing past the log runs.
        val products = purchases?.first()
        StaticData.myLog("In-App Data", "$products")

        // Any non-OK response returns here after the log, so no backend call is made.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        // Only the PURCHASED state proceeds; a pending purchase is logged and left alone.
        if (products != null && products.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (isActivePremium) {
                // The premium branch does not consume the purchase. It sends the purchase token
                // along with the selected plan's in_app_id. If that id is null, no backend call is
                // made.
                activePremiumLive.value?.let { result ->
                    result.in_app_id?.let {
                        setPremiumUser(it, products.purchaseToken)
                    }
                }
            } else {
                // Note packs are consumable, so the purchase is consumed before it is reported
                val consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(products.purchaseToken).build()
                // purchaseNotes runs straight after this call without waiting for the consume
                // result. A failed consume is therefore only visible in the onConsumeResponse log.
                billingClient.consumeAsync(consumeParams, this)
                purchaseNoteLive.value?.let { result ->
                    result.in_app_id?.let {
                        // The note-pack branch sends the order id as paymentId, unlike the premium
                        // branch, which sends the purchase token.
                        purchaseNotes(it, products.orderId)
                    }
                }
            }
        }
    }

    /**
     * Logs the consume result whatever its response code; nothing else depends on it.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        StaticData.myLog("In-App Cancel", billingResult.toString())
    }

}
