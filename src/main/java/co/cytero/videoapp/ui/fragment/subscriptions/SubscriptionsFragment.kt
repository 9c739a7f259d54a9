/*
 * Shows the subscriptions the logged-in user has not yet bought, can narrow them to a set of
 * bundle ids, and hands a tapped subscription to the host activity. A request goes to the data
 * repository, and the result comes back on the main thread to showSubscriptions. That method keeps
 * the full list in allSubscriptions, filters it by bundleIds and builds a fresh adapter; the
 * show-all button later swaps the full list back into that adapter. Both fields survive through
 * the saved-state bundle, so a restored fragment can redraw without refetching. The loading
 * indicator follows each request and also the billing start and finish events received while the
 * fragment is started.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Subscription
import co.cytero.core.billing.SubscriptionFinished
import co.cytero.core.billing.SubscriptionStarted
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.RequestCodes

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubscriptionsFragment : BaseSubscriptionsFragment() {
    companion object {
        @JvmStatic
        val KEY_BUNDLE_IDS = "bundle_ids"
        @JvmStatic
        val KEY_ALL_SUBSCRIPTIONS = "all_subscriptions"
    }

    /**
     * Null until showSubscriptions runs for the first time.
     */
    private var subscriptionsAdapter: SubscriptionsAdapter? = null
    /**
     * Last unfiltered result, kept so the show-all button and saved state can use it after
     * filtering.
     */
    var allSubscriptions: ArrayList<Subscription>? = null
    /**
     * Public and settable from outside; restoring saved state overwrites it with the stored array.
     */
    var bundleIds: Array<String>? = null
    /**
     * Null and an empty array both mean no filtering, so only a non-empty array counts.
     */
    val hasBundleIds: Boolean get() = bundleIds?.isNotEmpty() == true

    /**
     * Cleared in onDetach, so a click that arrives after detach is dropped.
     */
    private var callbacks: Callbacks? = null

    @Inject lateinit var mDataRepository: IDataRepository

    /**
     * Each getter looks up the view again on every access, and view!! throws unless the fragment's
     * view exists.
     */
    private val fragmentTitleView get() = view!!.findViewById<TextView>(R.id.fragmentTitleView)
    private val couponView get() = view!!.findViewById<EditText>(R.id.couponView)
    private val applyCouponButton get() = view!!.findViewById<Button>(R.id.applyCouponButton)
    private val showAllBundlesButton get() = view!!.findViewById<Button>(R.id.showAllBundlesButton)
    private val subscriptionsRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.subscriptionsRecyclerView)
    private val loadingView get() = view!!.findViewById<ProgressBar>(R.id.loadingView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onActivityCreated uses mDataRepository.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        DPLog.dt(LogTags.LIFECYCLE, "SubscriptionsFragment.onActivityResult requestCode=[%d], resultCode=[%d]", requestCode, resultCode)
        // Reload the list after an in-app purchase or web registration finished
        if ((requestCode == RequestCodes.AUTH
            || requestCode == RequestCodes.WELCOME)
            && resultCode == Activity.RESULT_OK) {
            // The request codes alone are not enough, since the same codes may come back from
            // other screens; only a result tagged with this screen's sender reloads, and a missing
            // data intent does not reload.
            if ("subscription" == data?.getStringExtra("sender_screen")) {
                // A reload after sign-in passes a null coupon.
                requestSubscriptions(null)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DPLog.checkpoint()
        if (hasBundleIds) {
            // When filtering by bundle ids, the screen shows the video-specific title instead of
            // the default one.
            fragmentTitleView.setText(R.string.subscriptions_for_video_title)
        }
        subscriptionsRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider)!!)
        subscriptionsRecyclerView.addItemDecoration(dividerItemDecoration)
        if (savedInstanceState == null) {
            // A fresh start requests with an empty coupon string, while the later reloads in this
            // class pass null.
            requestSubscriptions("")
        } else {
            // The list restored from the bundle avoids a network round trip; if no list was saved,
            // the data is fetched again.
            val restoredSub: ArrayList<Subscription>? = savedInstanceState.getSerializable(KEY_ALL_SUBSCRIPTIONS) as ArrayList<Subscription>?
            bundleIds = savedInstanceState.getStringArray(KEY_BUNDLE_IDS)
            if (restoredSub != null) {
                showSubscriptions(restoredSub)
            } else {
                requestSubscriptions(null)
            }
        }
        setupEvents()
        // This cast throws ClassCastException if the host activity does not implement Callbacks.
        callbacks = activity as SubscriptionsFragment.Callbacks
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray(KEY_BUNDLE_IDS, bundleIds)
        // A null list is stored as null, so after a restore the data is requested again.
        outState.putSerializable(KEY_ALL_SUBSCRIPTIONS, allSubscriptions)
        super.onSaveInstanceState(outState)
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onStart() {
        super.onStart()
        // Billing events reach this fragment only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun getLoadingProgressView(): View = loadingView

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionFinished(event: SubscriptionFinished) {
        hideLoadingProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionStarted(event: SubscriptionStarted) {
        showLoadingProgress()
    }

    fun setupEvents() {
        // RxBinding's textChanges emits the current text at once, so the button's enabled state is
        // right from the start, and it stays enabled only while the coupon field is not empty.
        RxTextView.textChanges(couponView).subscribe({
            applyCouponButton.isEnabled = !TextUtils.isEmpty(it)
        })

        RxView.clicks(applyCouponButton).subscribe({
            onApplyCouponClick()
        })

        RxView.clicks(showAllBundlesButton).subscribe({
            showAllBundles()
        })
    }

    fun showAllBundles() {
        showAllBundlesButton.visibility = View.GONE
        // The adapter setter calls notifyDataSetChanged, so the full list redraws in place and the
        // hidden button cannot be pressed again.
        subscriptionsAdapter!!.subscriptions = allSubscriptions!!
    }

    fun onApplyCouponClick() {
        ActivityUtil.hideSoftKeyboard(activity, couponView)
        // The coupon text is sent exactly as typed, with no trimming.
        val coupon = couponView.text.toString()
        requestSubscriptions(coupon)
    }

    /**
     * Does nothing when the session is not logged in, so no progress bar or error appears in that
     * case. disposeOnDetach ties the request to the fragment's attachment, and on failure the
     * progress bar is hidden and a toast is shown.
     */
    private fun requestSubscriptions(coupon: String?) {
        val session = Session.getInstance()
        if (session.isLoggedIn) {
            showLoadingProgress()
            disposeOnDetach(mDataRepository.getNonPurchasedSubscriptions(coupon)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { subs ->
                                showSubscriptions(subs)
                            },
                            {
                                hideLoadingProgress()
                                AlertHelper.toast(activity, R.string.error_cannot_get_subscriptions)
                            }
                    )
            )
        }
    }

    /**
     * For example, given ids A, B and C with bundleIds [B], only B is listed, allSubscriptions
     * keeps all three and the show-all button appears.
     */
    private fun showSubscriptions(subs: ArrayList<Subscription>) {
        hideLoadingProgress()
        allSubscriptions = subs
        val bundles = if (hasBundleIds) {
            subs.filter { bundleIds!!.contains(it.id) }
        } else {
            subs
        }
        if (hasBundleIds) {
            showAllBundlesButton.visibility = View.VISIBLE
        }
        // Each load builds a new adapter instead of updating the old one.
        subscriptionsAdapter = SubscriptionsAdapter(bundles)
        subscriptionsRecyclerView.adapter = subscriptionsAdapter
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Sends the analytics screen event on every change to visible, not only on the first.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.SUBSCRIPTION))
        }
    }

    private inner class SubscriptionsAdapter(subscriptions: List<Subscription>) : RecyclerView.Adapter<SubscriptionViewHolder>() {
        /**
         * Setting this list redraws every row.
         */
        var subscriptions: List<Subscription> = subscriptions
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_subscription, parent, false)
            return SubscriptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
            val subscription = subscriptions[position]
            // The title is shown through ViewUtil.showHtmlText, so title markup is rendered.
            ViewUtil.showHtmlText(holder.title, subscription.title)
            holder.bindDescription(subscription.description)
            holder.bindTrial(subscription)
            bindPrice(subscription, holder.price, false)
            bindBundleContent(holder.bundleContent, subscription)
            // Each bind creates a new listener for that row's subscription, so a recycled row
            // opens the item it now shows.
            holder.root.setOnClickListener(SubscriptionClickListener(subscription))
        }

        override fun getItemCount(): Int {
            return subscriptions.size
        }
    }

    private inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var root: View = itemView.findViewById(R.id.subscription_root)
        var title: TextView = itemView.findViewById(R.id.title)
        var description: TextView = itemView.findViewById(R.id.description)
        var bundleContent: TextView = itemView.findViewById(R.id.bundle_content)
        var price: TextView = itemView.findViewById(R.id.price)
        var trial: TextView = itemView.findViewById(R.id.trial)

        /**
         * Only null hides the description; an empty string still shows the view.
         */
        fun bindDescription(text: String?) {
            if (text == null) {
                description.visibility = View.GONE
            } else {
                description.visibility = View.VISIBLE
                ViewUtil.showHtmlText(description, text)
            }
        }

        /**
         * A duration of 0 or less hides the trial line. With 3 and "week", the weeks plural is
         * used. An unknown unit such as "year" leaves text null, so the generic format is filled
         * with the number and the raw unit string.
         */
        fun bindTrial(sub: Subscription) {
            val res = resources
            val duration = sub.trialDuration
            if (duration > 0) {
                var text: String? = null
                when (sub.trialDurationUnit) {
                    "day" -> text = res.getQuantityString(R.plurals.trial_days, duration, duration)
                    "week" -> text = res.getQuantityString(R.plurals.trial_weeks, duration, duration)
                    "month" -> text = res.getQuantityString(R.plurals.trial_months, duration, duration)
                }
                if (TextUtils.isEmpty(text)) {
                    text = res.getString(R.string.trial_other_period_format, duration, sub.trialDurationUnit)
                }
                // The period text is then wrapped in the shared trial format.
                trial.text = res.getString(R.string.trial_format, text)
                trial.visibility = View.VISIBLE
            } else {
                trial.visibility = View.GONE
            }
        }
    }

    private inner class SubscriptionClickListener(private val sub: Subscription) : View.OnClickListener {

        override fun onClick(v: View) {
            DPLog.d("Clicked subscription [%s]", sub.title)
            // The product id goes out as sku and the subscription id as bundleId.
            callbacks?.onSubscriptionPurchaseClick(sub.productId, sub.id, sub.paymentFrequency)
        }
    }

    /**
     * Must be implemented by the host activity, since onActivityCreated casts the activity to this
     * type.
     */
    interface Callbacks {
        fun onSubscriptionPurchaseClick(sku: String, bundleId: String, paymentFrequency: String?)
    }
}
