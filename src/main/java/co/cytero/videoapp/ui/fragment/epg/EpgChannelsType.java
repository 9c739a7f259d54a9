/*
 * Two channel-list groupings for the guide, each mapped to a localized label from string
 * resources.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.content.Context;

import co.cytero.videoapp.R;

public enum EpgChannelsType {

    RECENTLY_WATCHED,
    ALL;

    public String toDisplay(Context ctx) {
        switch (this) {
            case RECENTLY_WATCHED:
                return ctx.getString(R.string.epg_channels_type_recently_watched);
            case ALL:
                return ctx.getString(R.string.epg_channels_type_all_channels);
        }
        // Not reached for the two constants; needed so the method compiles after the switch.
        return null;
    }

}
