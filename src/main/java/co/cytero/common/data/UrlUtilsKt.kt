/*
 * Adds a shorthand telling whether a video item's URL checks as CORRECT.
 */
@file:JvmName("UrlUtilsKt")

package co.cytero.common.data

import co.cytero.core.api.model.VideoItem

fun VideoItem.hasCorrectUrl() = UrlUtils.checkUrl(url) == UrlCheckState.CORRECT
