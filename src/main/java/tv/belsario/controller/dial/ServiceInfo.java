/*
 * Immutable pair of flags, made either by the no-argument constructor or by Builder; both paths
 * start from true, so a flag left unset means available.
 */
package tv.belsario.controller.dial;

/** What a test device offers: whether its app is installed and whether it answers DIAL. */
public class ServiceInfo {
    public final boolean appAvailable;
    public final boolean dialEnabled;

    /**
     * Both flags true: an installed app that answers DIAL.
     */
    public ServiceInfo() {
        this(true, true);
    }

    private ServiceInfo(boolean appAvailable, boolean dialEnabled) {
        this.appAvailable = appAvailable;
        this.dialEnabled = dialEnabled;
    }

    /**
     * The setters chain, and each build() gives a new instance from the current flags.
     */
    public static class Builder {
        private boolean appAvailable = true;
        private boolean dialEnabled = true;

        public Builder setAppAvailable(boolean appAvailable) {
            this.appAvailable = appAvailable;
            return this;
        }

        public Builder setDialEnabled(boolean dialEnabled) {
            this.dialEnabled = dialEnabled;
            return this;
        }

        public ServiceInfo build() {
            return new ServiceInfo(appAvailable, dialEnabled);
        }
    }
}
