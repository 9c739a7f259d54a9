package tv.belsario.sanitizer;

/**
 * Utility class used to trigger a data sanitize
 */
public class UpdateSanitizerLauncher {

    /**
     * Triggers sanitize using a factory pattern
     */
    public static void run() {
        // The version string is fixed here, so every call builds the same chain no matter which
        // release is running.
        UpdateSanitizer updateSanitizer = UpdateSanitizerFactory.create("5.2.2");

        updateSanitizer.sanitize();
    }

    private static class UpdateSanitizerFactory {

        public static UpdateSanitizer create(String versionName) {
            switch (versionName) {
                case "5.2.2":
                default:
                    UpdateSanitizer updateSanitizer = new DefaultUpdateSanitizer();
                    // Every version gets the update-check wrapper, so the wipe runs at most once
                    // per marked version.
                    return new UpdateCheckDecorator(updateSanitizer);
            }
        }
    }
}
