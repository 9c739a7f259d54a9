/*
 * Declares the contract for resolving a YouTube video ID to a playable URL.
 */
package co.cytero.common.data.youtube

import io.reactivex.Observable

interface IYoutubeRepository {

    fun getUrl(videoId: String): Observable<String>

}
