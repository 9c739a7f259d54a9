package tv.belsario.utils.Async;

/**
 * The SDK's HTTP client: one shared {@link IHttpClient}, by default {@link HttpUrlConnectionHttpClient}.
 */
public class AsyncHttp {

    private static IHttpClient instance;

    /**
     * Synchronized so that concurrent first calls create only one client, made on first use.
     */
    public static synchronized IHttpClient getInstance() {
        if (instance == null) {
            instance = new HttpUrlConnectionHttpClient();
        }
        return instance;
    }
}
