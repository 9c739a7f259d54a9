package tv.belsario.sanitizer;

/**
 * Use this interface to implement data sanitizers.
 */
public interface UpdateSanitizer {

    /**
     * Shared log tag that every sanitizer writes under through BaseUpdateSanitizer.log.
     */
    String TAG = "IUpdateSanitizer";

    void sanitize();
}
