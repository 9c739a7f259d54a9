/*
 * Exposes a router of some IRouter subtype; out lets a subtype holder be used as a supertype one.
 */
package co.cytero.videoapp.ui

interface IRouterActivity<out T : IRouter> {
    val router: T
}
