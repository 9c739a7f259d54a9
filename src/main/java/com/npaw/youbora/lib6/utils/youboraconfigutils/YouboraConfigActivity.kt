/*
 * Builds its screen in code: a text view showing the stored Youbora options as JSON, and a restore
 * button whose click listener is given this activity. showOptions reads the options again from
 * YouboraConfigManager on each call, so ResetConfirmedAction can refresh the text once the
 * defaults are stored.
 */
package com.npaw.youbora.lib6.utils.youboraconfigutils

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

/**
 * Shows the stored Youbora config and lets the user restore the defaults.
 */
class YouboraConfigActivity : Activity() {

    /**
     * Set in onCreate, so showOptions must not run before onCreate has built the views.
     */
    private lateinit var configView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        configView = TextView(this)
        val resetButton = Button(this)
        resetButton.text = "Restore defaults"
        resetButton.setOnClickListener(ResetClickListener(this))
        layout.addView(configView)
        layout.addView(resetButton)
        setContentView(layout)
        showOptions()
    }

    /** Shows the options as they are stored. */
    internal fun showOptions() {
        // The options are fetched fresh here rather than cached, so the text always matches what
        // is stored at the time of the call.
        configView.text = Gson().toJson(YouboraConfigManager.instance.getOptions(this))
    }
}
