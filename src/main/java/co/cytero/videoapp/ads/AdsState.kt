package co.cytero.videoapp.ads

enum class AdsState {
	IDLE,
	LOADING,
	LOADED,
	CONTENT_PAUSE_REQUESTED,
	CONTENT_RESUME_REQUESTED,
	FINISHED,
	/**
	 * Sent by force stops from UI events, immediately followed by IDLE.
	 */
	FORCE_STOPPED,

	/**
	 * Notifies that [AdEvent.AdEventType.ALL_ADS_COMPLETED] and content video completed.
	 * */
	CONTENT_AND_ADS_COMPLETED
}
