package co.cytero.videoapp.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Playback states that media engine can hold
 */
public enum PlaybackState implements Parcelable
{
	/** Initial state */
	IDLE,
	/** Playback is not active */
	INACTIVE,

	/** MediaPlayer is initializing */
	PREPARING,
	/** MediaPlayer has been initialized */
	PREPARED,

	/** MediaPlayer is playing */
	PLAYING,
	/** MediaPlayer playback is paused */
	PAUSED,
	/** MediaPlayer playback is paused automatically */
	AUTO_PAUSED;

	/**
	 * Parcels carry only the ordinal, so reordering or inserting constants breaks states read back
	 * from an older parcel.
	 */
	public static final Parcelable.Creator<PlaybackState> CREATOR = new Parcelable.Creator<PlaybackState>()
	{
		@Override
		public PlaybackState createFromParcel( Parcel src )
		{
			// An ordinal outside 0..6 throws ArrayIndexOutOfBoundsException; no range check is
			// made.
			return PlaybackState.values()[ src.readInt() ];
		}

		@Override
		public PlaybackState[] newArray( int size )
		{
			return new PlaybackState[ size ];
		}
	};

	public boolean isPaused()
	{
		return isOneOf( PAUSED, AUTO_PAUSED );
	}

	/**
	 * Check if state requires playing media
	 *
	 * @return true if playback has to be started
	 */
	public boolean shouldBePlayed()
	{
		// AUTO_PAUSED counts as wanting playback: it was paused by the app, not the user, so it
		// should resume.
		return isOneOf( PLAYING, AUTO_PAUSED );
	}

	/**
	 * Check if change the playback state can be realized by simple onClick event.
	 *
	 * @return true if onClick event can be applied to toggle playback
	 */
	public boolean canBeToggled()
	{
		// PREPARED is toggleable so a click can start playback before it first begins.
		return isOneOf( PLAYING, PAUSED, PREPARED );
	}

	/**
	 * Check if state representing the state of starting playback
	 *
	 * @return true if playback was started
	 */
	public boolean isPlaying()
	{
		return this == PLAYING;
	}

	/**
	 * Check if playback has still not been started after creating new media stream
	 *
	 * @return true if playback has not been started yet
	 */
	public boolean isNotStarted()
	{
		// INACTIVE is excluded, so it counts as neither started nor not started.
		return isOneOf( IDLE, PREPARING, PREPARED );
	}

	/**
	 * Check if state is equal at least one of provided states ({@code states} ) .
	 *
	 * @param states states to check
	 * @return true if this state is one of the provided states
	 */
	public boolean isOneOf( PlaybackState... states )
	{
		// With no arguments the loop is skipped and the result is false.
		for ( PlaybackState state : states )
		{
			if ( this == state )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Must stay in step with createFromParcel, which indexes values() by this ordinal.
		dest.writeInt( this.ordinal() );
	}
}
