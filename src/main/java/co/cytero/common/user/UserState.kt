/*
 * Two session states, which UserSessionState.setUserState publishes to its subscribers.
 */
package co.cytero.common.user

enum class UserState {
    LoggedIn,
    LoggedOut
}
