/*
 * Failure kinds carried by LoadUrlException; PrepareManager turns each into a placeholder URL.
 */
package co.cytero.common.data

enum class ExceptionType {
    UNPLAYABLE,
    GEOBLOCKED,
    LOGIN_REQUIRED,
    PRIVATE,
    YOUTUBE,
}
