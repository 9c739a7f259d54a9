/*
 * Shortens a URL through the injected data repository and shares it, falling back to the original
 * URL if shortening fails. The constructor asks the application component for injection, so it
 * needs that component to exist first.
 */
package co.cytero.videoapp.util;

import android.app.Activity;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.response.ShortenUrlResponse;
import co.cytero.videoapp.CyteroApplication;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class ShareUrlHelper
{
	@Inject
	public IDataRepository mDataRepository;

	public ShareUrlHelper()
	{
		CyteroApplication.getInstance().getAppComponent().inject( this );
	}

	public Observable<String> shareShortenedUrl( final Activity activity, final int requestCode, final String url, final String format )
	{
		// format needs one %s for the link. The share happens in doOnNext, on the main thread,
		// only as the returned stream emits.
		return mDataRepository.shortenUrl( url )
				.observeOn( AndroidSchedulers.mainThread() )
				.map( ShortenUrlResponse::getUrl )
				.onErrorReturn( throwable -> url )
				.doOnNext( shortUrl -> ShareHelper.share( activity, requestCode, String.format( format, shortUrl ) ) );
	}
}
