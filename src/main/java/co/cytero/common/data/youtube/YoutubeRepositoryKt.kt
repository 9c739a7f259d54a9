/*
 * URL-decodes a string as UTF-8, returning an empty string if that encoding is unsupported.
 */
package co.cytero.common.data.youtube

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

internal fun String.decode() : String =
try {
    URLDecoder.decode(this, "UTF-8")
}
catch(e: UnsupportedEncodingException) {
    ""
}
