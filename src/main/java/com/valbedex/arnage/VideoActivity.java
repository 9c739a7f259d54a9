package com.valbedex.arnage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdVideo;
import com.valbedex.arnage.core.AbstractActivity;

import java.util.regex.Pattern;

public class VideoActivity extends AbstractActivity
{
	public static final int STICKY_VIDEO_REQUEST_CODE = 2342;
	
	protected AdVideo mAdVideo;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Get bundle config
			Bundle bundle = getConfig();

			// Get video URI
			String vVideoUrl = bundle.getString("videoURL");
			if (vVideoUrl == null || vVideoUrl.length() == 0)
			{
				// A missing or empty URL is reported as a fatal error by the catch below.
				throw new Exception("'videoURL' property missing.");
			}

			VideoView vVv = new VideoView(this);

			// Load the video
			vVv.setVideoURI(Uri.parse(vVideoUrl));

			// Create the video instance
			mAdVideo = new AdVideo(this, vVv);

			// Catch when there is an error during playback
			mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					onFatalError(String.format("what:%d,extra:%d", what, extra));
					// Returning false tells MediaPlayer the error was not handled, so it also
					// calls the completion listener, which then runs exitIfNeeded and onFinish.
					return false;
				}
			});

			// Catch when the video is prepared
			mAdVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					fireBenchEvent("AdVideo::onPrepared");
				}
			});

			// Catch when the video has completed
			mAdVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					fireBenchEvent("AdVideo::onComplete");

					// Must run before onFinish; on Android 4.4.x the process ends here and
					// onFinish never runs.
					exitIfNeeded();
					
					onFinish();
				}
			});

			// Catch messages from the ad
			mAdVideo.setOnMessageListener(new IAdVideo.OnMessageListener()
			{
				@Override
				public void onMessage(String aMessage, Object aData)
				{
					fireBenchEvent(aMessage);
				}
			});

			// Make the background transparent
			mAdVideo.setBackgroundColor(0);

			MediaController vController = new MediaController(this);
			mAdVideo.setMediaController(vController);

			mAdVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));

			// Initialise
			bundle.putBoolean("autoPlay", true);
			mAdVideo.init(this, bundle);
			
			setContentView(mAdVideo);

		}
		catch (Throwable t)
		{
			t.printStackTrace();
			onFatalError(t.getMessage());
		}

	}

	@Override
	public void onBackPressed()
	{				
		// On 4.4.x the process is ended before normal back handling can close the activity.
		exitIfNeeded();

		super.onBackPressed();
	}
	
	// Terminates the process on Android 4.4.x
	private void exitIfNeeded()
	{
		// Matches release strings such as "4.4.2" but not "4.4" alone, since a dot must follow the
		// second 4.
		Pattern pattern = Pattern.compile("^4\\.4\\..*");
		if(pattern.matcher(Build.VERSION.RELEASE).matches())
		{
			System.exit(0);
		}
	}
}
