/*
 * Request codes for startActivityForResult, so each result can be matched to the activity that
 * returned it. All values are distinct, and the rate and share helpers here use them.
 */
package co.cytero.videoapp.util;

public class RequestCodes
{
	public static final int SHARE_MOMENT = 0x043A;
	public static final int SHARE_VIDEO = 0x043B;
	public static final int EMAIL = 0x043C;
	public static final int TUTORIAL = 0x043D;
	public static final int AUTH = 0x043E;
	public static final int RATE_US = 0x0440;
	public static final int SHARE_CHANNEL = 0x043F;
	public static final int WELCOME = 0x0442;
	public static final int SUBSCRIPTIONS = 0x0443;
	public static final int SHARE_MOVIE = 0x0445;
	public static final int LIVE_EVENT = 0x0446;
	public static final int INFO = 0x0447;
}
