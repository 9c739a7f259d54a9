/*
 * Small UI helpers: one hides the soft keyboard for a view, and the other shows a short toast
 * tinted with the app's accent color.
 */
package co.cytero.videoapp.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

object Utils {
    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context
                .INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token picks the window whose keyboard is hidden, so the view must be attached
        // to a window.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun showStyledToast(message: String) {
        val toast = Toast.makeText(CyteroApplication.getInstance(), message, Toast.LENGTH_SHORT)
        val toastView = toast.view

        val toastBackgroundDrawable = toastView.background

        // SRC_IN paints the accent color only where the background is opaque, so the toast's shape
        // is kept.
        toastBackgroundDrawable.setColorFilter(ContextCompat.getColor(
                CyteroApplication.getInstance(), R.color.accent1), PorterDuff.Mode.SRC_IN)

        // Relies on the platform's default toast layout, whose text view has the id
        // android.R.id.message.
        val toastText = toastView.findViewById(android.R.id.message) as TextView
        toastText.setTextColor(Color.WHITE)

        toast.show()
    }
}
