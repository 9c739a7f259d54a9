package tv.belsario.controller.metrics;

import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.c.a.a.extension.DeviceClientExtension;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.video.VideoItem2;

/**
 * Decorates a controller so each started video is recorded: startVideoAt runs the inherited
 * behaviour first, then logs a new TV view for the same item through MetricsLogger.
 */
public class MetricsDeviceController extends DeviceClientExtension {

    public MetricsDeviceController(SyncDeviceController decorated) {
        super(decorated);
    }

    @Override
    public void startVideoAt(final VideoItem2 videoItem, final long positionInSeconds) {
        // The view is logged only after the start call returns, so if it throws, no view is
        // logged.
        super.startVideoAt(videoItem, positionInSeconds);
        MetricsLogger.logNewTvView(videoItem);
    }
}
