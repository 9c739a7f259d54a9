package co.cytero.common.utils

/**
 * Carries a value that may be missing through Rx streams, which cannot carry null.
 */
class Optional<T>(private val value: T?) {

    /**
     * True for a null value; a present null cannot be carried.
     */
    val isEmpty: Boolean
        get() = value == null

    /**
     * Throws NoSuchElementException when empty; check isEmpty first.
     */
    fun get(): T = value ?: throw NoSuchElementException("Optional is empty")
}
