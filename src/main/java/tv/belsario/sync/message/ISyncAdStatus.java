package tv.belsario.sync.message;

/** The status of the ad playing on a screen. */
public interface ISyncAdStatus {
    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdPosition();

    long getAdDuration();
}
