/*
 * Base for subscription screens that share a SubscriptionsViewModel and render subscription
 * details into TextViews. onActivityCreated must run before either bind method, since both read
 * viewModel or its resources. bindBundleContent lists a bundle's channels as underlined HTML,
 * naming each by its title once the channel list has loaded; bindPrice formats the price by plan
 * type and then shows, blanks or hides the view.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import co.cytero.core.api.model.Subscription
import co.cytero.core.db.model.DbChannelDetails
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.ColorUtil
import co.cytero.videoapp.ui.util.ViewUtil

abstract class BaseSubscriptionsFragment : BaseFragment() {
    protected lateinit var viewModel: SubscriptionsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The activity!! call throws if the fragment is not attached to an activity.
        viewModel = ViewModelProviders.of(this, SubscriptionsViewModel.NewInstanceFactory(activity!!)).get(SubscriptionsViewModel::class.java)

        // Observing keeps the channel list loading so bindBundleContent can read its current
        // value; the callback itself only logs the count.
        viewModel.channels.observe(this, Observer<List<DbChannelDetails>> { channels ->
            DPLog.i("Channels loaded: [%s]", channels?.size ?: 0)
        })
    }

    protected fun bindBundleContent(bundleContent: TextView, sub: Subscription) {
        val channels = sub.channels

        if (channels != null && !channels.isEmpty()) {
            val sb = StringBuilder()
            sb.append(context?.getString(R.string.bundle_content))
            sb.append(" ")

            // Replace channel ids with their titles when the channel details are loaded
            val bundleChannels = channels
                    .map { ch ->
                        var channelName = ch
                        // While the list is null, or no channel matches the id, the raw id is kept
                        // as the name.
                        viewModel.channels.value
                                ?.also { mChannels -> mChannels.find { ch == it.id }
                                        .also { mChannel -> channelName = mChannel?.title ?: channelName } }

                        channelName
                    }

            for (ch in bundleChannels) {
                sb.append("<u>$ch</u>, ")
            }
            // Removes the trailing ", " after the last name, e.g. ids A and B give "<u>A</u>,
            // <u>B</u>".
            sb.delete(sb.length - 2, sb.length)

            ViewUtil.showHtmlText(bundleContent, sb.toString())

            bundleContent.visibility = View.VISIBLE
        } else {
            bundleContent.visibility = View.GONE
        }
    }

    fun bindPrice(sub: Subscription, priceView: TextView, hideEmptyPrice: Boolean) {
        // Stays null for any other plan type, which leads to the empty-price branch.
        var priceStr: String? = null

        val planType = sub.planType
        if (planType == Subscription.PLAN_ANNUAL) {
            priceStr = getString(R.string.subscription_price_format,
                    ColorUtil.resColorToString(activity as Context?, R.color.accent1),
                    sub.annualPrice,
                    getString(R.string.per_year))
        } else if (planType == Subscription.PLAN_MONTHLY) {
            priceStr = getString(R.string.subscription_price_format,
                    ColorUtil.resColorToString(activity as Context?, R.color.accent1),
                    sub.price,
                    getString(R.string.per_month))
        } else if (planType == Subscription.PLAN_ONE_TIME) {
            priceStr = getString(R.string.subscription_price_format,
                    ColorUtil.resColorToString(activity as Context?, R.color.accent1),
                    sub.price,
                    "")
            // The one-time plan passes an empty suffix, so the leftover trailing whitespace is
            // trimmed.
            priceStr = priceStr.trim { it <= ' ' }
        }

        if (!TextUtils.isEmpty(priceStr)) {
            ViewUtil.showHtmlText(priceView, priceStr)

            priceView.visibility = View.VISIBLE
        } else {
            // Chooses between removing the view from layout and keeping its space with empty text.
            if (hideEmptyPrice) {
                priceView.visibility = View.GONE
            } else {
                priceView.visibility = View.VISIBLE
                priceView.text = ""
            }
        }
    }
}
