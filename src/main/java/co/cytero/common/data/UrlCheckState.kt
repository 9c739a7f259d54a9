/*
 * Outcomes a URL check can report: CORRECT, or one of four failure kinds.
 */
package co.cytero.common.data

enum class UrlCheckState {
    CORRECT,
    UNPLAYBLE,
    PRIVATE,
    GEOBLOCKING,
    UNAUTHORIZED,
}
