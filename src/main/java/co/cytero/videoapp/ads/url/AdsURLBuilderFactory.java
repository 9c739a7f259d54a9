/*
 * Maps a router name to its URL builder: "doubleclick", "spotx" or "ast". Any other name returns
 * null, so callers must check the result.
 */
package co.cytero.videoapp.ads.url;

public final class AdsURLBuilderFactory {

    public static AdsURLBuilder adsURLBuilder(String adsRouter) {
        AdsURLBuilder builder = null;
        switch (adsRouter) {
            case "doubleclick":
                builder = new DoubleclickAdsURLBuilder();
                break;
            case "spotx":
                builder = new SpotXAdsURLBuilder();
                break;
            case "ast":
                builder = new AdStackAdsURLBuilder();
                break;
        }
        return builder;
    }
}
