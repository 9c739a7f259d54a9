/*
 * Holds one subtitle choice as a language code and a track id, both optional.
 */
package co.cytero.videoapp.ui.dialog

data class SubtitlesSetting(val lang: String? = null, val id: String? = null)
