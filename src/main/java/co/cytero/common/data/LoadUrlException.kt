/*
 * Exception for a failed URL load, tagged with an ExceptionType and optional UrlData.
 */
package co.cytero.common.data

class LoadUrlException(
    message: String,
    val exceptionType: ExceptionType,
    val data: UrlData?
) : Exception(message)
