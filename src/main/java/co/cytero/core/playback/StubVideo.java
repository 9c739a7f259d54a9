/*
 * Four string constants with a video/ prefix, for unplayable, private, unauthorized and geoblocked
 * videos.
 */
package co.cytero.core.playback;

public class StubVideo {

    public static final String UNPLAYABLE = "video/unplayable";
    public static final String PRIVATE = "video/private";
    public static final String UNAUTHORIZED = "video/unauthorized";
    public static final String GEOBLOCKED = "video/geoblocked";
}
