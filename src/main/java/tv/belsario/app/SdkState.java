/*
 * Lazily created singleton holding one public flag, enabled, which starts false.
 */
package tv.belsario.app;

public class SdkState {

    private static SdkState instance;

    public static SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }

        return instance;
    }

    public boolean enabled = false;

}
