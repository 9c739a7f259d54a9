/*
 * Callbacks for a cast session connecting and for it disconnecting.
 */
package co.cytero.videoapp.playback.chromecast;

public interface ChromecastListener {
    void onChromecastConnected();
    void onChromecastDisconnected();
}
