/*
 * Leanback list row that keeps a reference to its SettingsRow alongside the header and adapter, so
 * code receiving the row from the framework can read the settings data it was built from.
 */
package co.cytero.tvapp.models;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

public class SettingsListRow extends ListRow {

    private SettingsRow mSettingsRow;

    public SettingsListRow(HeaderItem header, ObjectAdapter adapter, SettingsRow rowSettings){
        super(header, adapter);
        setSettingsRow(rowSettings);
    }

    public SettingsRow getSettingsRow() {
        return mSettingsRow;
    }

    public void setSettingsRow(SettingsRow settingsRow) {
        mSettingsRow = settingsRow;
    }
}
