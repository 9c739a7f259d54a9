/*
 * Chooses the subtitle track to play from caption choices kept in preferences, or from the system
 * captioning locale when no choice is stored. setSelector must run before selection, because
 * getClosedCaptionsTrackBySettings uses the selector without a null check, and the selector calls
 * back into that method for every text track choice. Three preference keys are shared: an id the
 * user chose, a language the user chose, and an id picked automatically by language match.
 * getSuitableSubtitles later maps those ids to an HLS subtitle entry.
 */
package co.cytero.videoapp.playback.closedcaptions;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.CyteroApplication;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class ClosedCaptionsManager {
    public static final String KEY_SUBTITLES_LANG = "KEY_SUBTITLES_LANG";
    public static final String KEY_SUBTITLES_ID = "KEY_SUBTITLES_ID";
    public static final String KEY_SUBTITLES_AUTO_SELECTED_ID = "KEY_SUBTITLES_AUTO_SELECTED_ID";
    public static final String VALUE_SUBTITLES_ID_OFF = "OFF";

    private CyteroTrackSelector mCyteroTrackSelector;

    public void setSelector(CyteroTrackSelector selector) {
        mCyteroTrackSelector = selector;
        init();
    }

    /**
     * Runs on every setSelector call, so the selector's preferred text language always starts from
     * the stored settings.
     */
    private void init() {
        String subtitlesId = getSelectedFormatsId();
        String subtitlesLang = getSelectedFormatsLang();
        // Only when no id has been chosen, on KitKat or later with system captions turned on, does
        // the system locale's language replace the stored one. Otherwise the stored language,
        // possibly null, is used as is.
        if (subtitlesId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object systemService = CyteroApplication.getInstance().getSystemService(Context.CAPTIONING_SERVICE);
            if (systemService != null && systemService instanceof CaptioningManager) {
                CaptioningManager captioningManager = (CaptioningManager) systemService;
                if (captioningManager.isEnabled()) {
                    Locale locale = captioningManager.getLocale();
                    if (locale != null) {
                        subtitlesLang = locale.getLanguage();
                    }
                }
            }
        }
        mCyteroTrackSelector.selectSubtitle(subtitlesLang);
    }

    /**
     * The auto-selected id is rebuilt on each call: it is cleared first and set again only when a
     * track is picked by language. When there is no preferred text language the result is null, so
     * no text track is chosen.
     */
    public FixedTrackSelection getClosedCaptionsTrackBySettings(TrackGroupArray groups, int[][] formatSupports,
                                                                   DefaultTrackSelector.Parameters parameters) {
        clearAutoSelectedFormatId();
        FixedTrackSelection selectedClosedCaptions = null;
        if (parameters.preferredTextLanguage != null) {
            FixedTrackSelection closedCaptionsById = null;
            FixedTrackSelection closedCaptionsByLang = null;
            String subtitlesId = getSelectedFormatsId();
            // Scans every supported track and keeps the first track that matches by id and the
            // first that matches by language.
            for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                TrackGroup trackGroup = groups.get(groupIndex);
                int[] trackFormatSupport = formatSupports[groupIndex];
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    if (mCyteroTrackSelector.isFormatSupported(trackFormatSupport[trackIndex],
                            parameters.exceedRendererCapabilitiesIfNecessary)) {
                        Format format = trackGroup.getFormat(trackIndex);
                        if (closedCaptionsById == null && subtitlesId != null && subtitlesId.equalsIgnoreCase(format.id)) {
                            closedCaptionsById = new FixedTrackSelection(trackGroup, trackIndex);
                        } else if (closedCaptionsByLang == null && format.language != null &&
                                format.language.startsWith(parameters.preferredTextLanguage.substring(0, 2))) {
                            closedCaptionsByLang = new FixedTrackSelection(trackGroup, trackIndex);
                        }
                    }
                }
            }
            // An id match wins over a language match and leaves the auto-selected id null. A
            // language match stores its track id as the auto-selected id.
            if (closedCaptionsById != null) {
                selectedClosedCaptions = closedCaptionsById;
            } else if (closedCaptionsByLang != null) {
                saveAutoSelectedFormatsId(closedCaptionsByLang.getFormat(0).id);
                selectedClosedCaptions = closedCaptionsByLang;
            }
        }
        return selectedClosedCaptions;
    }

    /**
     * The choice is stored first, so it is kept even when no selector has been set yet. init reads
     * it later, once setSelector is called.
     */
    public void changeCCSettings(String id, String lang) {
        saveSelectedFormatsId(id);
        saveSelectedFormatsLang(lang);
        if (mCyteroTrackSelector != null) {
            mCyteroTrackSelector.selectSubtitle(lang);
        }
    }

    /**
     * A stored auto-selected id takes priority over the user's id for every entry. If the id in
     * use matches no entry, or is null, the result is null.
     */
    public HlsMasterPlaylist.HlsUrl getSuitableSubtitles(@NotNull List<HlsMasterPlaylist.HlsUrl> availableSubtitles) {
        String selectedFormatsId = getSelectedFormatsId();
        String autoSelectedFormatsId = getAutoSelectedFormatsId();
        for (HlsMasterPlaylist.HlsUrl subtitle : availableSubtitles) {
            if (autoSelectedFormatsId != null) {
                if (subtitle.format.id.equals(autoSelectedFormatsId)) {
                    return subtitle;
                }
            } else {
                if (subtitle.format.id.equals(selectedFormatsId)) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Writes null under the key, so getAutoSelectedFormatsId returns null until the next language
     * match.
     */
    private void clearAutoSelectedFormatId() {
        saveAutoSelectedFormatsId(null);
    }


    private String getSelectedFormatsId() {
        return Prefs.INSTANCE.defaultPrefs().getString(KEY_SUBTITLES_ID, null);
    }

    private String getSelectedFormatsLang() {
        return Prefs.INSTANCE.defaultPrefs().getString(KEY_SUBTITLES_LANG, null);
    }


    private String getAutoSelectedFormatsId() {
        return Prefs.INSTANCE.defaultPrefs().getString(KEY_SUBTITLES_AUTO_SELECTED_ID, null);
    }

    private void saveAutoSelectedFormatsId(String autoSelectedFormatId) {
        Prefs.INSTANCE.defaultPrefs().edit().putString(KEY_SUBTITLES_AUTO_SELECTED_ID, autoSelectedFormatId).apply();
    }

    private void saveSelectedFormatsId(String selectedFormatId) {
        Prefs.INSTANCE.defaultPrefs().edit().putString(KEY_SUBTITLES_ID, selectedFormatId).apply();
    }

    private void saveSelectedFormatsLang(String selectedFormatLang) {
        Prefs.INSTANCE.defaultPrefs().edit().putString(KEY_SUBTITLES_LANG, selectedFormatLang).apply();
    }
}
