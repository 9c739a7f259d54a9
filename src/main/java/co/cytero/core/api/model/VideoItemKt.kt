/*
 * String codes for video types; JvmName makes Java see them as static fields of VideoItemKt.
 */
@file:JvmName("VideoItemKt")

package co.cytero.core.api.model

const val VIDEO_TYPE_EPG = "epg"

const val VIDEO_TYPE_EPISODE = "episode"

const val VIDEO_TYPE_EXTRA = "extra"

const val VIDEO_TYPE_LIVE_EVENT = "liveEvent"

const val VIDEO_TYPE_MOVIE = "movie"

const val VIDEO_TYPE_SERIES = "series"

const val VIDEO_TYPE_VIDEO = "video"
