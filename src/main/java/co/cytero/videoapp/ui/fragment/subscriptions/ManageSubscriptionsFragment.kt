/*
 * Shows the user's purchased subscriptions in a list and lets them cancel recurring ones. onCreate
 * injects the repository, onCreateView looks up the views, and onActivityCreated loads the
 * purchases into the inner adapter, which also toggles the empty view. Each row's cancel button
 * asks for confirmation and then calls unsubscribe, which on success reloads the whole list, so
 * rows change only through fresh fetches. Both repository streams are observed on the main thread
 * and passed to disposeOnDetach.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Subscription
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.util.AlertHelper

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat

import javax.inject.Inject

class ManageSubscriptionsFragment : BaseSubscriptionsFragment() {

    /**
     * Filled by the application component in onCreate; being lateinit, reading it before then
     * throws.
     */
    @Inject
    lateinit var mDataRepository: IDataRepository
    /**
     * Built once per fragment instance, not per view, so items it already holds stay when only the
     * view is recreated.
     */
    private val adapter: SubscriptionsAdapter = SubscriptionsAdapter()
    private lateinit var subscriptionsView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = CyteroApplication.getInstance()
        // Injection must happen before onActivityCreated calls requestPurchasedSubscriptions,
        // which reads mDataRepository.
        app.appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_manage_subscriptions, container, false)
        subscriptionsView = root.findViewById(R.id.subscriptions)
        loadingView = root.findViewById(com.zinio.zinio.R.id.loadingView)
        emptyView = root.findViewById(R.id.empty)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fetch on first creation, and again whenever the adapter holds no items, as it does
        // after a configuration change recreates the fragment.
        if (savedInstanceState == null || adapter.itemCount == 0) {
            requestPurchasedSubscriptions()
        }

        // The adapter is attached after the request starts; this works because results are posted
        // to the main thread and arrive after this method returns.
        subscriptionsView.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false)
        subscriptionsView.adapter = adapter
        val dd = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // Each !! throws if the fragment has no activity or the drawable cannot be loaded.
        val d: Drawable = ContextCompat.getDrawable(activity!!, R.drawable.dark_divider)!!
        dd.setDrawable(d)
        subscriptionsView.addItemDecoration(dd)
    }

    override fun onStart() {
        super.onStart()
        // Any host that is not an AppCompatActivity fails this cast.
        val act = activity as AppCompatActivity
        act.supportActionBar?.title = getString(R.string.subscriptions_ab_title)
    }

    /**
     * Gives the base class the progress view used by showLoadingProgress and hideLoadingProgress;
     * it is set in onCreateView, which runs before any request is made.
     */
    override fun getLoadingProgressView(): View = loadingView

    private fun requestPurchasedSubscriptions() {
        showLoadingProgress()
        // A null items list is mapped to an empty list, so the empty view is shown instead of the
        // adapter receiving null.
        val subs = mDataRepository.getPurchasedBundles()
                .observeOn(AndroidSchedulers.mainThread())
                .map { response -> if (response.items == null) ArrayList() else response.items }
                .subscribe({ subscriptions ->
                    hideLoadingProgress()
                    adapter.setSubscriptions(subscriptions)
                    // Zero returned subscriptions makes the empty view VISIBLE; one or more hides
                    // it.
                    emptyView.visibility = if (subscriptions.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    hideLoadingProgress()
                    // On failure the adapter keeps its previous items and the empty view is left
                    // as it was.
                    AlertHelper.toast(activity, R.string.error_cannot_get_purchased_subscriptions)
                })
        disposeOnDetach(subs)
    }

    private fun unsubscribe(item: Subscription) {
        // The modal is shown before the purchaseId check, so each path, including a missing id,
        // has to dismiss it.
        val dialog = AlertHelper.showModalLoading(activity)
        val purchaseId: String? = item.purchaseId
        if (purchaseId != null) {
            val unsub = mDataRepository.unsubscribe(purchaseId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dialog.dismiss()
                        // The list is reloaded instead of changing the row locally, so the
                        // canceled status and end date come from the repository.
                        requestPurchasedSubscriptions()
                    }, {
                        dialog.dismiss()
                        AlertHelper.toast(activity, R.string.error_unsubscription)
                    })
            disposeOnDetach(unsub)
        } else {
            dialog.dismiss()
            AlertHelper.toast(activity, R.string.error_unsubscription)
        }
    }

    /**
     * Inner class, so it can call the fragment's getString when building the status text.
     */
    internal inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var content: TextView = itemView.findViewById(R.id.content)
        var status: TextView = itemView.findViewById(R.id.status)
        var cancelContainer: View = itemView.findViewById(R.id.cancel_container)
        var cancel: View = itemView.findViewById(R.id.cancel)
        var price: TextView = itemView.findViewById(R.id.price)

        fun bindStatus(sub: Subscription) {
            // Non-recurring purchases have nothing to cancel, so both the status line and the
            // cancel controls are hidden.
            if (!sub.isRecurring) {
                cancelContainer.visibility = View.GONE
                status.visibility = View.GONE
                return
            }
            val purchaseStatus: String? = sub.purchaseStatus
            // Only the exact string "canceled" matches; any other value, including null, shows the
            // cancel button instead.
            if (purchaseStatus == "canceled") {
                val sb = StringBuilder()
                sb.append(getString(R.string.sub_canceled))
                // A canceled purchase with an end date shows the canceled text followed by the
                // ends text with a MEDIUM date in the default locale; without a date only the
                // canceled text appears.
                if (sub.purchaseAvailableTo != null) {
                    val df = DateFormat.getDateInstance(DateFormat.MEDIUM)
                    val formatDate = df.format(sub.purchaseAvailableTo)
                    sb.append(getString(R.string.sub_ends_format, formatDate))
                }
                status.text = sb.toString()
                status.visibility = View.VISIBLE
                cancelContainer.visibility = View.GONE
            } else {
                status.visibility = View.GONE
                cancelContainer.visibility = View.VISIBLE
            }
        }
    }

    internal inner class SubscriptionsAdapter : RecyclerView.Adapter<SubscriptionViewHolder>() {

        /**
         * Null until the first successful fetch, so getItemCount reports 0.
         */
        private var items: List<Subscription>? = null

        internal fun setSubscriptions(subscriptions: List<Subscription>) {
            this.items = subscriptions
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
            val root = LayoutInflater.from(activity).inflate(
                    R.layout.item_purchased_subscription, parent, false)
            return SubscriptionViewHolder(root)
        }

        override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
            // Position comes from getItemCount, so the null case only occurs while items is unset.
            val subscription = items?.get(position)
            if (subscription != null) {
                holder.title.text = subscription.title
                holder.bindStatus(subscription)
                bindBundleContent(holder.content, subscription)
                bindPrice(subscription, holder.price, hideEmptyPrice = true)

                // A click opens the confirmation through flatMap, and only a true answer calls
                // unsubscribe for the subscription bound at this point.
                RxView.clicks(holder.cancel)
                        .flatMap { AlertHelper.confirm(activity, R.string.cancel_subscription_confirm) }
                        .subscribe { confirmed ->
                            if (confirmed) {
                                unsubscribe(subscription)
                            }
                        }
            }
        }

        override fun getItemCount(): Int {
            // Returns 0 before the first load, which is the condition onActivityCreated checks to
            // fetch again.
            return items?.size ?: 0
        }
    }
}
