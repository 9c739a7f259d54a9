/*
 * Gives sanitizers a do-nothing sanitize and a log helper that passes the tag through
 * StringUtils.subString with 30, right-aligns it in a 30-character column and logs under the
 * shared interface tag.
 */
package tv.belsario.sanitizer;

import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public abstract class BaseUpdateSanitizer implements UpdateSanitizer {

    @Override
    public void sanitize() {

    }

    protected void log(String tag, String message) {
        Logger.i(UpdateSanitizer.TAG, String.format("%30s: %s", StringUtils.subString(tag, 30), message));
    }
}
