/*
 * Decides when to ask the user to rate the app, and shows that prompt. A countdown drops by one on
 * each onVideoChanged. showRateUsDialogIfNeeded opens the dialog only when three things hold: the
 * session allows it, the countdown is at or below zero, and no check has run since the last video
 * change. For example, with the initial 10, the tenth video change makes the next check show it.
 */
package co.cytero.videoapp.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import co.cytero.core.util.AppUtil;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;

public class RateUsManager
{
	private static final int COUNTER_MAX_INIT = 10;
	private static final int COUNTER_MAX = 20;

	private MainActivity mActivity;
	private int mCounter = COUNTER_MAX_INIT;
	private boolean mCountedForRateUs = false;

	private Session mSession = Session.getInstance();

	private DialogInterface.OnClickListener mRateDialogListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick( DialogInterface dialog, int which )
		{
			switch ( which )
			{
				case DialogInterface.BUTTON_NEGATIVE:
					// Choosing later, or cancelling, restarts the countdown at 20, so the prompt
					// waits for 20 more video changes.
					mCounter = COUNTER_MAX;
					dialog.dismiss();
					mActivity.onRateUsDialogClosed();
					break;

				case DialogInterface.BUTTON_POSITIVE:
					final String appPackageName = AppUtil.getPackageName( mActivity );

					Intent linkIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) );
					// The store page opens for a result under RATE_US, and the session is marked
					// so that shouldShowRate blocks future prompts.
					mActivity.startActivityForResult( linkIntent, RequestCodes.RATE_US );

					mSession.setDontShowRateAgain();
					dialog.dismiss();
					break;
			}
		}
	};

	public RateUsManager( MainActivity activity )
	{
		mActivity = activity;
		mCounter = COUNTER_MAX_INIT;
	}

	public void onVideoChanged()
	{
		--mCounter;
		mCountedForRateUs = false;
	}

	public void showRateUsDialogIfNeeded()
	{
		if( mSession.shouldShowRate() )
		{
			if( mCounter <= 0 && !mCountedForRateUs )
			{
				mActivity.onRateUsDialogOpened();

				Resources resources = mActivity.getResources();

				new AlertDialog.Builder( mActivity ).setMessage( resources.getString( R.string.rate_message_format, resources.getString( R.string.app_name ) ) )
						.setPositiveButton( resources.getString( R.string.rate_proceed_format, resources.getString(R.string.app_name ) ), mRateDialogListener )
						.setNegativeButton( R.string.rate_later, mRateDialogListener )
						.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel( DialogInterface dialog )
							{
								// Cancelling is routed through the negative branch, so it resets
								// the counter and notifies the activity just as the later button
								// does.
								mRateDialogListener.onClick( dialog, DialogInterface.BUTTON_NEGATIVE );
							}
						} ).show();
			}
		}

		// Set after every check, even when nothing is shown, so repeated calls for the same video
		// can show at most one dialog; onVideoChanged clears it again.
		mCountedForRateUs = true;
	}
}
