/*
 * Saves a video player's URI, playback position, playing flag and placement rectangle on top of a
 * view's base saved state, so the owning view can rebuild playback after recreation. writeToParcel
 * and the private Parcel constructor must read and write the same order: URI string, position,
 * playing flag, then the four rectangle edges.
 */
package com.valbedex.arnage.core.player;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PlayerParcelable extends View.BaseSavedState {

	public static final Parcelable.Creator<PlayerParcelable> CREATOR = new Parcelable.Creator<PlayerParcelable>() {

		@Override
		public PlayerParcelable createFromParcel(final Parcel parcel) {

			return new PlayerParcelable(parcel);
		}

		@Override
		public PlayerParcelable[] newArray(final int size) {

			return new PlayerParcelable[size];
		}
	};

	private Uri mUri;
	private boolean mPlaying;
	private int mPosition;
	private Rect mRect;

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {

		super.writeToParcel(parcel, flags);

		// A null URI is written as an empty string; the reading constructor turns an empty or null
		// string back into a null URI.
		parcel.writeString(mUri != null ? mUri.toString() : "");
		parcel.writeInt(mPosition);
		parcel.writeInt(mPlaying ? 1 : 0);

		if (mRect != null) {

			parcel.writeInt(mRect.left);
			parcel.writeInt(mRect.top);
			parcel.writeInt(mRect.right);
			parcel.writeInt(mRect.bottom);

		} else {

			// A null rectangle is written as four zeros, so it reads back as Rect(0, 0, 0, 0)
			// rather than null.
			parcel.writeInt(0);
			parcel.writeInt(0);
			parcel.writeInt(0);
			parcel.writeInt(0);
		}
	}

	private PlayerParcelable(final Parcel parcel) {

		super(parcel);

		final String uri = parcel.readString();
		mUri = uri != null && uri.length() != 0 ? Uri.parse(uri) : null;
		mPosition = parcel.readInt();
		// Only the value 1 reads back as playing; the writer emits 1 or 0.
		mPlaying = parcel.readInt() == 1;
		mRect = new Rect(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
	}

	public PlayerParcelable(final Parcelable superState, final Uri uri, final Rect rect, final int position, final boolean playing) {

		super(superState);

		mUri = uri;
		mPosition = position;
		mPlaying = playing;
		mRect = rect;
	}

	public Uri getURI() {

		return mUri;
	}

	public Rect getRectangle() {

		return mRect;
	}

	public int getPosition() {

		return mPosition;
	}

	public boolean isPlaying() {

		return mPlaying;
	}

	@Override
	public int describeContents() {

		return 0;
	}
}
