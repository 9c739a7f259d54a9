/*
 * Builds the TV settings page as two rows of text cards, an account row and an about row, from the
 * login state kept in UserData. buildRows runs in onCreate and again on every resume, clearing and
 * refilling the rows adapter each time. A click is sent by the type of its Setting: log-in asks
 * the main activity to authorize, log-out calls the server and clears the stored cookies, the auth
 * state and then the rows, and pages open their address in a web view. Requests in flight are kept
 * in a disposable set that is released with the fragment.
 */
package co.cytero.tvapp.ui.settings

import android.content.Intent
import android.os.Bundle
import android.support.v17.leanback.app.RowsSupportFragment
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.api.RetrofitInstance
import co.cytero.common.utils.Prefs
import co.cytero.core.util.DPLog
import co.cytero.tvapp.Constants
import co.cytero.tvapp.CyteroTVApi
import co.cytero.tvapp.Utils
import co.cytero.tvapp.models.SettingsListRow
import co.cytero.tvapp.models.SettingsRow
import co.cytero.tvapp.models.UserData
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.WebViewActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.AppSettings

import com.zinio.zinio.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Settings page of the browse screen: the account (who is logged in, log in / log out) and the
 * legal pages, which open in WebViewActivity.
 */
class SettingsFragment : RowsSupportFragment() {

    /**
     * Holds one SettingsListRow per SettingsRow. buildRows owns the contents, and the same adapter
     * stays set on the fragment for its whole life.
     */
    private val mRowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().getAppComponent().inject(this)
        adapter = mRowsAdapter
        // The cast holds because buildRows puts only Setting objects into the card adapters.
        setOnItemViewClickedListener(OnItemViewClickedListener { _, item, _, _ ->
            onSettingClicked(item as Setting)
        })
        buildRows()
        // Tells the browse host that this page's rows are ready, so the host can show the page.
        mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
    }

    override fun onResume() {
        super.onResume()
        // The login state may have changed on the user-code screen.
        buildRows()
    }

    override fun onDestroy() {
        // Disposing cancels a pending logout, so its callback cannot call requireContext on a
        // fragment that is gone.
        mDisposables.dispose()
        super.onDestroy()
    }

    private fun buildRows() {
        val userData = UserData.getInstance(requireContext())
        val account = SettingsRow(getString(R.string.tv_settings_account))
        if (userData.isLoggedIn) {
            val email = Prefs.get(Prefs.Keys.TvLoggedInAsEmail, null as String?)
            account.items.add(Setting.Info(getString(R.string.tv_settings_logged_in_as, email)))
            account.items.add(Setting.LogOut(getString(R.string.tv_settings_log_out)))
        } else {
            account.items.add(Setting.LogIn(getString(R.string.tv_settings_log_in)))
        }
        val about = SettingsRow(getString(R.string.tv_settings_about))
        about.items.add(Setting.Page(getString(R.string.tv_settings_terms), Constants.URL_TERMS_OF_SERVICE))
        about.items.add(Setting.Page(getString(R.string.tv_settings_privacy), Constants.URL_PRIVACY_POLICY))

        // Clearing first makes each rebuild replace the rows instead of adding a second copy of
        // them.
        mRowsAdapter.clear()
        // Header ids come from the list position: 0 for the account row and 1 for the about row.
        for ((id, row) in listOf(account, about).withIndex()) {
            val items = ArrayObjectAdapter(SettingPresenter())
            items.addAll(0, row.items)
            mRowsAdapter.add(SettingsListRow(HeaderItem(id.toLong(), row.title), items, row))
        }
    }

    private fun onSettingClicked(setting: Setting) {
        // The when covers all four subclasses of the sealed Setting. The log-in cast is a safe
        // cast, so nothing happens when the host activity is not the TV MainActivity.
        when (setting) {
            is Setting.LogIn -> (activity as? MainActivity)?.openAuthorization()
            is Setting.LogOut -> logOut()
            is Setting.Page -> startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra(WebViewActivity.TAG, setting.url))
            is Setting.Info -> Unit
        }
    }

    /**
     * Ends the second-screen session on the server, then forgets the saved cookies and e-mail.
     */
    private fun logOut() {
        val api = RetrofitInstance.getRetrofitInstance().create(CyteroTVApi::class.java)
        mDisposables.add(api.logout(AppSettings.getMicrosite(), Utils.getDeviceId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // This runs only on a successful response. A failed response leaves the user
                    // logged in, and an error is only logged. The order is: the cookies kept for
                    // requests, the cookie manager's store, the auth state, and then the rows,
                    // which now show Log in.
                    UserData.getInstance(requireContext()).setCookies(HashSet())
                    CyteroApplication.getInstance().getCookieManager().cookieStore.removeAll()
                    UserData.onAuthCheckResponse(null)
                    buildRows()
                }
            }, { DPLog.e(it) }))
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * Each settings card is one of these. The title is the card text, and only Page carries an
     * address.
     */
    sealed class Setting(val title: String) {
        class Info(title: String) : Setting(title)
        class LogIn(title: String) : Setting(title)
        class LogOut(title: String) : Setting(title)
        class Page(title: String, val url: String) : Setting(title)
    }

    /**
     * Draws every setting as a plain focusable TextView with a fixed size taken from the card
     * dimensions, so remote focus can land on it.
     */
    private class SettingPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val view = TextView(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(
                parent.resources.getDimensionPixelSize(R.dimen.tv_settings_card_width),
                parent.resources.getDimensionPixelSize(R.dimen.tv_settings_card_height))
            view.gravity = Gravity.CENTER
            view.isFocusable = true
            view.setBackgroundResource(R.color.tv_settings_card)
            view.setTextColor(parent.resources.getColor(R.color.tv_settings_card_text))
            return Presenter.ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
            (viewHolder.view as TextView).text = (item as Setting).title
        }

        /**
         * The views hold nothing that needs releasing.
         */
        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
    }
}
