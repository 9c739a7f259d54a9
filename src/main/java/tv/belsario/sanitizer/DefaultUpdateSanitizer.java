/*
 * Sanitizer that logs a wipe notice and calls LocalPreferences.clearBssidServices each time
 * sanitize is called, with no version check of its own.
 */
package tv.belsario.sanitizer;

import tv.belsario.app.LocalPreferences;

public class DefaultUpdateSanitizer extends BaseUpdateSanitizer {

    //region Constants

    public static final String TAG = "DefaultUpdateSanitizer";

    //endregion

    @Override
    public void sanitize() {

        log(TAG,"Wiping DeviceCache...");

        LocalPreferences.clearBssidServices();
    }
}
