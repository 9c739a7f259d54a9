/*
 * Defines the app's log tag constants on top of the shared core tags. Each tag is built once, when
 * the class loads, by passing a short area name to DPLog.createTag.
 */
package co.cytero.videoapp.util;

import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;

/**
 * Extension of {@link CoreLogTags} that is used in the app.
 */
public class LogTags extends CoreLogTags
{
	public static final String VIEW_MODEL = DPLog.createTag("ViewModel");
	public static final String NAVIGATION = DPLog.createTag("Navigation");
	public static final String SURFACE = DPLog.createTag("VideoSurface");
	public static final String LIFECYCLE = DPLog.createTag("Lifecycle");
	public static final String PUSH = DPLog.createTag("Push");
	public static final String WHEEL = DPLog.createTag("Wheel");
	public static final String WHEEL_EVEN_DYNAMICS = DPLog.createTag("Wheel.EvenDynamics");
	public static final String PLAYBACK = DPLog.createTag("Playback");
	/**
	 * Dotted names such as Playback.Chromecast group a sub-area under a parent area, alongside the
	 * plain Playback tag above.
	 */
	public static final String CHROMECAST = DPLog.createTag("Playback.Chromecast");
	public static final String BELSARIO = DPLog.createTag("Playback.Belsario");
	public static final String LOCAL_PLAYBACK = DPLog.createTag("Playback.Local");
	public static final String NAVIGATION_DRAWER = DPLog.createTag("NavDrawer");
	public static final String ADS = DPLog.createTag("Ads");
	public static final String ADS_MANAGER = DPLog.createTag("AdsManager");
	public static final String SEARCH = DPLog.createTag("Search");
	public static final String IMAGE = DPLog.createTag("Image");
}
