/*
 * Wraps another sanitizer behind a per-version flag in LocalPreferences: sanitize runs the
 * delegate and then records version 5.2.2, and it skips the delegate once that version is
 * recorded.
 */
package tv.belsario.sanitizer;

import tv.belsario.app.LocalPreferences;

public class UpdateCheckDecorator extends BaseUpdateSanitizer {

    //region Constants

    public static final String TAG = "UpdateCheckDecorator";

    //endregion

    //region Fields (private)

    private UpdateSanitizer delegate;

    public UpdateCheckDecorator(UpdateSanitizer updateSanitizer) {

        this.delegate = updateSanitizer;
    }

    //endregion

    @Override
    public void sanitize() {
        // The flag is written only after the delegate returns, so if the delegate throws, the next
        // call runs it again.
        if (!LocalPreferences.isUpdateCheckPerformed("5.2.2")) {

            // Log the update
            log(TAG, String.format("Sanitizing update for new version: %s", "5.2.2"));

            // Sanitize
            delegate.sanitize();

            // Mark execution
            LocalPreferences.markUpdateCheckPerformed("5.2.2");
        }
    }
}
