/*
 * Static helpers for building crop-service image URLs, reading the device id, formatting a clock
 * timestamp and turning a channel's loaded items into leanback cards. createCardsList picks a card
 * kind from the channel's content type, sets sizes from Constants and gets each image URL from
 * makeCroppedImageUrl.
 */
package co.cytero.tvapp;

import android.net.Uri;
import android.provider.Settings;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.models.Card;
import co.cytero.videoapp.CyteroApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Various static utility methods required across the codebase
 */
public class Utils {
    /**
     * Shared formatter; hh is the 12-hour hour with no am/pm marker, so 14:05:09 is written as
     * 02:05:09.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);

    /**
     * Make an image url using the cropping API
     *
     * @param datapoint The type of image
     * @param image     The original image url
     * @return The original cropped url
     */
    public static String makeCroppedImageUrl(String datapoint, String image, boolean isFeatured) {
        //Encode the photo url to avoid the special chars. like space, ex., "http://.../Buffalo Bills.jpg"
        String encodedUrl = Uri.encode(image);

        // Featured images always get the 640x360 size, whatever the datapoint.
        if (isFeatured) {
            return Constants.URL_IMAGE_CROPPER + Constants.FEATURED_THUMBNAIL_WIDTH + "/" + Constants.FEATURED_THUMBNAIL_HEIGHT + "/" + encodedUrl;
        }

        // Uri.encode also escapes slashes and colons, so the whole source URL becomes the last
        // path segment; for example a series image gives the base address, then 240/360/, then the
        // encoded URL. An unknown datapoint returns null.
        switch (datapoint) {
            case "videos":
            case "episodes":
            case "liveEvents":
                return Constants.URL_IMAGE_CROPPER + Constants.EPISODE_THUMBNAIL_WIDTH + "/" + Constants.EPISODE_THUMBNAIL_HEIGHT + "/" + encodedUrl;
            case "series":
            case "movies":
                return Constants.URL_IMAGE_CROPPER + Constants.MOVIE_OR_SERIES_THUMBNAIL_WIDTH + "/" + Constants.MOVIE_OR_SERIES_THUMBNAIL_HEIGHT + "/" + encodedUrl;
            default:
                return null;
        }
    }

    /**
     * Get the device ID
     *
     * @return The Settings.Secure.ANDROID_ID
     */
    public static String getDeviceId() {
        // ANDROID_ID is read through the application's content resolver, so this needs the
        // application instance to exist.
        String androidId = Settings.Secure.getString(CyteroApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Get an hh:mm:ss timestamp
     *
     * @return The timestamp
     */
    public static String getTimestamp() {
        return timestampFormat.format(new Date());
    }

    /**
     * Creates a list of card details
     *
     * @param fillFromIndex The index to start filling
     * @param results       The source list of card details
     * @return An array of card details objects
     */
    public static List<Card> createCardsList(Channel channel, int fillFromIndex, ArrayList<? extends VideoItem> results) {
        List<Card> cards = new ArrayList<>();

        String contentType = channel.getContentType();
        // A dynamic channel with content type any becomes movies when its dynamic video type is
        // movies and videos otherwise.
        if ("any".equals(contentType) && channel.isDynamic()) {
            if ("movies".equals(channel.getDynamicVideoType())) {
                contentType = "movies";
            } else {
                contentType = "videos";
            }
        }

        // Only liveEvents, videos, series and movies produce cards; any other type, or a null
        // results list, returns an empty list.
        switch (contentType) {
            case "liveEvents":
            case "videos":
                // Videos
                if (results == null) {
                    DPLog.w("Videos channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                // Cards start at fillFromIndex so items already shown are skipped; with
                // fillFromIndex 20 and 25 results, cards are made for items 20 to 24, and none
                // when fillFromIndex is at or past the end.
                for (int index = fillFromIndex; index < results.size(); ++index) {
                    VideoItem video = results.get(index);
                    Card card = new Card();
                    card.setVideo(video);
                    card.setChannel(channel);
                    // liveEvents and videos share this loop and differ only in card type; both use
                    // the 480x270 video size and the videos crop.
                    card.setType(contentType.equals("videos") ? Card.Type.VIDEO : Card.Type.LIVE_EVENT);
                    card.setWidth(Constants.VIDEO_THUMBNAIL_WIDTH);
                    card.setHeight(Constants.VIDEO_THUMBNAIL_HEIGHT);
                    if (video.getMetadata().getThumb() != null) {
                        card.setImageUrl(Utils.makeCroppedImageUrl("videos", video.getMetadata().getThumb(), false));
                    }
                    card.setTitle(video.getTitle());
                    cards.add(card);
                }
                break;
            case "series":
                // Series
                if (results == null) {
                    DPLog.w("Series channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                for (int index = fillFromIndex; index < results.size(); ++index) {
                    VideoItem series = results.get(index);
                    Card card = new Card();
                    card.setSeries(series);
                    card.setChannel(channel);
                    card.setType(Card.Type.SERIES);
                    card.setWidth(Constants.MOVIE_OR_SERIES_THUMBNAIL_WIDTH);
                    card.setHeight(Constants.MOVIE_OR_SERIES_THUMBNAIL_HEIGHT);
                    // Series cards use the poster, fall back to the background image, and have no
                    // image URL when both are null.
                    if (series.getPoster() != null) {
                        card.setImageUrl(Utils.makeCroppedImageUrl("series", series.getPoster(), false));
                    } else if (series.getBackground() != null) {
                        card.setImageUrl(Utils.makeCroppedImageUrl("series", series.getBackground(), false));
                    }
                    card.setTitle(series.getTitle());
                    cards.add(card);
                }

                break;
            case "movies":
                // Movies
                if (results == null) {
                    DPLog.w("Movies channel is empty, channelId = " + channel.getChannelId());
                    break;
                }
                for (int index = fillFromIndex; index < results.size(); ++index) {
                    VideoItem movie = results.get(index);
                    Card card = new Card();
                    card.setMovie(movie);
                    card.setChannel(channel);
                    card.setType(Card.Type.MOVIE);
                    card.setWidth(Constants.MOVIE_OR_SERIES_THUMBNAIL_WIDTH);
                    card.setHeight(Constants.MOVIE_OR_SERIES_THUMBNAIL_HEIGHT);
                    // Movie cards only use the movie poster; without one the card has no image
                    // URL.
                    if (movie.getMoviePoster() != null) {
                        card.setImageUrl(Utils.makeCroppedImageUrl("movies", movie.getMoviePoster(), false));
                    }
                    card.setTitle(movie.getTitle());
                    cards.add(card);
                }
                break;
        }
        return cards;
    }
}
