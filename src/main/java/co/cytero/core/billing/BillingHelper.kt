/*
 * Connects the activity to Google in-app billing through an IabHelper. onActivityCreate builds the
 * helper from a resource key and, once setup succeeds, has SendMissingPurchasesHelper send any
 * missing purchase data. purchaseSubscription starts a new purchase flow with a JSON developer
 * payload, or resends the receipt when the SKU is already owned. The purchase result comes back
 * through onActivityResult. Both paths send a ReceiptRequest through sendReceipt, with
 * SubscriptionStarted and SubscriptionFinished posted on the default EventBus around the server
 * call. onActivityDestroy cancels pending requests and drops the helper.
 */
package co.cytero.core.billing

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import co.cytero.common.data.IDataRepository
import co.cytero.core.BaseActivity
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.GatewayData
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.util.SendMissingPurchasesHelper
import co.cytero.core.util.Analytics
import co.cytero.core.util.AppUtil
import co.cytero.core.util.CoreLogTags
import co.cytero.core.util.CoreRequestCodes
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * A Helper for purchasing in-app items
 */
class BillingHelper{

    /**
     * Null until onActivityCreate finds a key, and null again after onActivityDestroy, so each use
     * checks it first.
     */
    private var iabHelper: IabHelper? = null
    /**
     * Collects the server calls made by sendReceipt so onActivityDestroy can cancel them; clear()
     * leaves the container usable for later calls.
     */
    private val mCompositeDisposable = CompositeDisposable()

    @Inject
    lateinit var mDataRepository: IDataRepository

    init {
        // Injection fills mDataRepository during construction, so it is ready before the setup
        // callback or sendReceipt use it.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    companion object {
        private val TAG = CoreLogTags.BILLING
    }

    fun onActivityCreate(activity: Activity) {
        val base64EncodedPublicKey = AppUtil.getResourceString(activity, "base64publicKey")
        // With no key, iabHelper stays null, so purchaseSubscription returns early and
        // getPurchases returns null.
        if (TextUtils.isEmpty(base64EncodedPublicKey)) {
            DPLog.wt(TAG, "No base64publicKey for Google In-app billing. Billing is not available")
            return
        }
        iabHelper = IabHelper(activity, base64EncodedPublicKey)

        // The missing-purchase upload runs only inside this callback and only after setup
        // succeeds.
        iabHelper!!.startSetup { result ->
            if (!result.isSuccess) {
                DPLog.wt(TAG, "Problem setting up In-app Billing: [%s]", result)
                return@startSetup
            }

            DPLog.it(TAG, "IabHelper set up finished")
            //send missing purchases if needed
            SendMissingPurchasesHelper(this@BillingHelper, mDataRepository).sendMissingData()
        }
    }

    fun onActivityDestroy() {
        mCompositeDisposable.clear()
        //cleanup
        if (iabHelper != null) iabHelper!!.dispose()
        // Nulling the field turns later calls into no-ops instead of touching a disposed helper.
        iabHelper = null
    }



    @Throws(IabException::class)
    fun getPurchases(): List<Purchase>? {
        val helper = iabHelper
        // Returns null when there is no helper, and IabException from the query propagates to the
        // caller.
        val inventory = helper?.queryInventory(true, null)
        return inventory?.allPurchases

    }

    /**
     * Example: Subscription.FREQ_ONE_TIME gives "inapp", and any other value, null included, gives
     * "subs".
     */
    private fun getItemType(paymentFrequency: String?) =
        if(Subscription.FREQ_ONE_TIME == paymentFrequency) "inapp" else "subs"


    /**
     * Launch services to buy an item
     * @param activity base activity context
     * @param sku product sku
     * @param bundleId bundle id
     * @param paymentFrequency - payment frequency of the plan
     */
    fun purchaseSubscription(activity: BaseActivity, sku:String, bundleId:String, paymentFrequency: String?){
        DPLog.dt(TAG, "Purchase subscription: sku=[%s], bundleId=[%s], paymentFrequency=[%s]", sku, bundleId, paymentFrequency)

        // Without a helper the call returns silently, and no SubscriptionStarted or
        // SubscriptionFinished event is posted.
        val helper = iabHelper ?: return
        // This JSON becomes the developer payload, and onActivityResult reads bundleId and
        // planType back out of it.
        val json = JsonObject()
        json.add("bundleId", JsonPrimitive(bundleId))
        json.add("planType", JsonPrimitive(paymentFrequency))

        val itemType = getItemType(paymentFrequency)
        val inventory = helper.queryInventory(true, null)
        // An owned SKU is not bought again; its stored receipt is resent instead.
        val purchase = inventory?.allPurchases?.firstOrNull { p -> p.sku == sku }

        if (purchase == null){
            //purchase wasn't found:
            //look up the sku details and start a new purchase.
            helper.querySkuDetails(itemType, inventory, arrayListOf(sku))
            // querySkuDetails fills the inventory first, and if no details come back, detailsJson
            // is null and both analytics calls are skipped.
            val detailsJson = inventory?.getSkuDetails(sku)?.mJson?.let { JSONObject(it) }

            detailsJson?.let {
                // Prices come in micros, so 4990000 gives 4.99, and a missing field gives 0.0.
                val price = it.optLong("price_amount_micros", 0).toDouble()/1000000.0
                val `currency` = it.optString("price_currency_code")
                Analytics.logInitiatedCheckoutEvent(bundleId, paymentFrequency, `currency`, price)
            }

            // CoreRequestCodes.BILLING tags the result that the activity passes on to
            // onActivityResult.
            helper.launchPurchaseFlow(activity, sku, itemType,
                    CoreRequestCodes.BILLING,
                    IabHelper.OnIabPurchaseFinishedListener{ result, info ->

                        if(result.isSuccess) {
                            detailsJson?.let {
                                val price = it.optLong("price_amount_micros", 0).toDouble() / 1000000.0
                                val `currency` = it.optString("price_currency_code")
                                Analytics.logPurchaseEvent(bundleId, paymentFrequency, `currency`, price)
                            }

                        }

                        DPLog.it(TAG, "Purchase finished. Success [%s], result: [%s]", result.isSuccess, result)
                        DPLog.it(TAG, "Purchase info: [%s]", info)
                    },
                    json.toString())
        }else {
            // When the SKU is already owned, a null paymentFrequency throws here.
            retrySubscription(bundleId, paymentFrequency!!, purchase)
        }
    }

    /**
     * handleActivityResult runs first for every result. The branch below does not check
     * requestCode, so any OK result with data is parsed as a purchase.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //subscription
        iabHelper?.handleActivityResult(requestCode, resultCode, data)

        val bus = EventBus.getDefault()

        if (data != null && resultCode == Activity.RESULT_OK) {
            bus.post(SubscriptionStarted())

            val b = data.extras!!

            // These extras hold the purchase JSON and its signature, and a missing extras bundle
            // or signature throws through the non-null assertions.
            val data = b.getString("INAPP_PURCHASE_DATA")
            val signature = b.getString("INAPP_DATA_SIGNATURE")

            val gson = JsonParser()

            // developerPayload holds the string built from the JSON in purchaseSubscription.
            val array = gson.parse(data).asJsonObject
            //the developer payload holds the bundle id and plan type sent with the purchase
            val info = gson.parse(array.get("developerPayload").asString).asJsonObject
            val bundleId = info.get("bundleId").asString
            val planType = info.get("planType").asString


            val payload = GatewayData(array, signature!!)
            val receipt = ReceiptRequest(bundleId, planType, null,  payload)
            sendReceipt(receipt, bus)

        }else{
            //cancelled, failed
            bus.post(SubscriptionFinished(false))
        }
    }


    
    /**
     * Retry existing subscription
     * @param bundleId - bundleId of an item retrying purchase for
     */

    fun retrySubscription(bundleId: String, paymentFrequency: String, purchase:Purchase){
        // Posts SubscriptionStarted, then builds the same kind of ReceiptRequest as
        // onActivityResult, but from the stored purchase's original JSON and signature.
        val bus = EventBus.getDefault()
        bus.post(SubscriptionStarted())
        val gson = JsonParser()

        val array = gson.parse(purchase.originalJson).asJsonObject
        val signature = purchase.signature
        val payload = GatewayData(array, signature)
        val receipt = ReceiptRequest(bundleId, paymentFrequency, null, payload)

        sendReceipt(receipt, bus)

    }

    /**
     * The result is handled on the main thread: success posts SubscriptionFinished(true) and any
     * error posts false. A call cleared by onActivityDestroy posts nothing.
     */
    fun sendReceipt(receipt: ReceiptRequest, eventBus: EventBus) {
        mCompositeDisposable.add(mDataRepository.subscribe(receipt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    eventBus.post(SubscriptionFinished(true))
                }, Consumer {
                    eventBus.post(SubscriptionFinished(false))
                }))
    }

}
