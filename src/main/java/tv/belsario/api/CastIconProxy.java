package tv.belsario.api;

import android.app.Application;

/**
 * Deprecated holder of the application for cast icon callers; kept for {@link BelsarioContext#getCastIconProxy()}.
 */
@Deprecated
public class CastIconProxy {
    private final Application application;

    /**
     * Takes the Application, so holding this keeps no activity alive.
     */
    public CastIconProxy(Application application) {
        this.application = application;
    }
}
