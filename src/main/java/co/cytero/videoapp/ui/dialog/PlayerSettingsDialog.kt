/*
 * Shows a dialog that lists the player's subtitle tracks as radio buttons and applies the user's
 * choice. On construction it injects dependencies and subscribes to the playback manager's
 * subtitle stream on the main thread. Each emission rebuilds the group with an OFF entry plus one
 * button per track, checking the track the captions manager picks, or OFF when it picks none. A
 * user tap sends that button's SubtitlesSetting to the captions manager and closes the dialog, and
 * an empty track list also closes it.
 */
package co.cytero.videoapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.CyteroPlayer
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class PlayerSettingsDialog(val activity: Activity,
                           val playbackManager: PlaybackManager) : Dialog(activity, R.style.PlayerSettingDialog) {

    val inflater: LayoutInflater  = LayoutInflater.from(activity)

    val ccBlock: View
    val ccGroup: RadioGroup
    @Inject lateinit var closedCaptionsManager: ClosedCaptionsManager
    lateinit var   currentPlayer : CyteroPlayer
    private var subtitlesDisposable: Disposable? = null

    /**
     * The button is inflated with no parent, so it has layout params only after addView, which is
     * why the width is set after adding it. The tag holds the setting that is read back when the
     * user checks the button.
     */
    private fun addRadioButton(subtitlesSetting: SubtitlesSetting, text: String) : RadioButton {
        val rb = inflater.inflate(R.layout.item_player_settings_radio_button, null) as RadioButton
        rb.tag = subtitlesSetting
        rb.text = text
        ccGroup.addView(rb)
        (rb.layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT
        return rb
    }

    init {
      requestWindowFeature(Window.FEATURE_NO_TITLE)
      setContentView(R.layout.dialog_player_settings)
      window?.setBackgroundDrawableResource(android.R.color.transparent)
      findViewById<View>(R.id.close).setOnClickListener{ dismiss() }

      // This must run before the subscription below, because its handler reads
      // closedCaptionsManager, and that lateinit field stays unset until injection.
      CyteroApplication.getInstance().appComponent.inject(this)

      ccBlock = findViewById(R.id.cc_block)
      ccGroup = ccBlock.findViewById(R.id.group)
      this.setOnDismissListener { dialog ->
        DPLog.d("PlayerSettingsDialog dismissed")
      }

      subtitlesDisposable = playbackManager.onSubtitlesChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              //prepare CC settings
              ccGroup.removeAllViews()
              // With no tracks the group is left empty, and the dialog closes itself if it is
              // open.
              if (it.size == 0) {
                  if (isShowing) {
                      DPLog.d("Player settings dialog dismissed")
                      dismiss()
                  }
                  return@subscribe
              }
              val selectedUrl = closedCaptionsManager.getSuitableSubtitles(it)
              val off = addRadioButton(SubtitlesSetting(null, "OFF"), context.getString(R.string.player_settings_closed_captions_off))
              it.forEach {
                  // The language is cut to at most two characters, so "eng" becomes "en" and "fr"
                  // stays "fr", while a null language leaves lang null. The track id serves as
                  // both the id and the label.
                  val subtitles = addRadioButton(SubtitlesSetting(it.format.language?.substring(0, if (it.format.language?.length ?: 0 <= 2) it.format.language?.length ?: 0 else 2), it.format.id), it.format.id)
                  if (it == selectedUrl) {
                      subtitles.isChecked = true
                  }
                }
                if (selectedUrl == null)
                    off.isChecked = true
      }

        ccGroup.setOnCheckedChangeListener { group, checkedId ->
            val rb= group.findViewById<RadioButton>(checkedId)
            // only react to selections made by the user, not programmatic checks
            if (rb?.isPressed == true) {
                // Every button in the group comes from addRadioButton, so its tag is a
                // SubtitlesSetting, and OFF sends the id "OFF" with a null language.
                val setting: SubtitlesSetting  = rb.tag as SubtitlesSetting
                closedCaptionsManager.changeCCSettings(setting.id, setting.lang)
                DPLog.d("Subtitles were changed to " + setting)
                // Dismissal is posted, so it runs after this listener returns rather than during
                // the check change.
                rb.post {
                    dismiss()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The opener replaces the dismiss listener, so the subscription ends here.
        subtitlesDisposable?.dispose()
    }
}
