/*
 * Builds shareable deep links with the Branch library and sends them as plain-text share intents.
 * The channel and movie methods each describe their content as a BranchUniversalObject with a web
 * fallback URL, then ask Branch for a short URL asynchronously. Only when that request succeeds do
 * they format the share text and call share. share then starts an ACTION_SEND activity under the
 * given request code.
 */
package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;

import com.google.gson.Gson;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class ShareHelper
{
	public static void shareChannelDetails( final Activity activity, Channel channel )
	{
		Resources resources = activity.getResources();
		final String channelId = channel.getChannelId();

		BranchUniversalObject buo = new BranchUniversalObject()
				.setCanonicalIdentifier( "channel-details/" + channelId )
				.setContentIndexingMode( BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE )
				.addContentMetadata( "$og_title", channel.getTitle() )
				.setContentDescription( activity.getString( R.string.share_channel_description_format, channelId, resources.getString( R.string.app_name ) ) )
				.setContentImageUrl( channel.getArtwork() )
				.addContentMetadata( "channelId", channelId );

		// The fallback path mirrors the canonical identifier: base_domain, then /channel-details/,
		// then the id. It is set as both the desktop URL and the fallback URL.
		String fallbackUrl = String.format( "%s/channel-details/%s", activity.getString( R.string.base_domain ), channelId );

		LinkProperties lp = new LinkProperties()
				.setFeature( "sharing" )
				.addControlParameter( "$desktop_url", fallbackUrl )
				.addControlParameter( "$fallbackUrl", fallbackUrl );
		// The callback runs later, after Branch answers. On error it does nothing, so no share
		// intent is started.
		buo.generateShortUrl( activity, lp, ( url, error ) -> {
			if( error == null )
			{
				DPLog.i( "Branch share link [%s]", url );
				// The share text combines the channel id, the app name and the generated short
				// link, in the order the format string expects.
				String shareUrl = resources.getString( R.string.branch_share_channel_url_format, channelId, resources.getString( R.string.app_name ), url );
				share( activity, RequestCodes.SHARE_CHANNEL, shareUrl );
			}
		} );
	}

	public static void shareMovie( final Activity activity, Channel channel, VideoItem videoItem )
	{
		Resources resources = activity.getResources();
		Gson gson = new Gson();

		// Unlike the channel link, the whole movie and channel are serialized to JSON with Gson
		// and stored as link metadata under the keys movie and channel.
		BranchUniversalObject buo = new BranchUniversalObject()
				.setCanonicalIdentifier( "movie/" + videoItem.getUid() + "/details" )
				.setContentIndexingMode( BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE )
				.addContentMetadata( "$og_title", videoItem.getTitle() )
				.setContentDescription( activity.getString( R.string.branch_share_movie_description_format, videoItem.getTitle(), resources.getString( R.string.app_name ) ) )
				.setContentImageUrl( videoItem.getMoviePoster() )
				.addContentMetadata( "movie", gson.toJson( videoItem ) )
				.addContentMetadata( "channel", gson.toJson( channel) );

		// Mirrors the canonical identifier path: base_domain, then /movie/, then the uid, then
		// /details.
		String fallbackUrl = String.format( "%s/movie/%s/details", activity.getString( R.string.base_domain ), videoItem.getUid() );

		LinkProperties lp = new LinkProperties()
				.setFeature( "sharing" )
				.addControlParameter( "$desktop_url", fallbackUrl )
				.addControlParameter( "$fallbackUrl", fallbackUrl );
		// As with channels, a failed link request skips sharing entirely.
		buo.generateShortUrl( activity, lp, ( url, error ) -> {
			if( error == null )
			{
				DPLog.i( "Branch share link for movie [%s]", url );
				String shareUrl = resources.getString( R.string.branch_share_movie_url_format, videoItem.getTitle(), resources.getString( R.string.app_name ), url );
				share( activity, RequestCodes.SHARE_MOVIE, shareUrl );
			}
		} );
	}

	public static void share( Activity activity, int requestCode, String shareUrl )
	{
		try
		{
			Intent share = new Intent();
			share.setAction( Intent.ACTION_SEND );
			share.putExtra( Intent.EXTRA_TEXT, shareUrl );
			share.setType( "text/plain" );

			// Starting for a result lets the caller see completion under requestCode. Any
			// exception, such as no activity accepting the intent, is logged and swallowed.
			activity.startActivityForResult( share, requestCode );
		}
		catch( Exception e )
		{
			DPLog.e( e );
		}
	}
}
