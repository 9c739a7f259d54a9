/*
 * Pairs each content type with a short code string: hls or mp4.
 */
package co.cytero.videoapp.playback.local;

public enum ContentType {
    HLS("hls"), DEFAULT("mp4");

    public final String code;

    ContentType(String code) {
        this.code = code;
    }
}
