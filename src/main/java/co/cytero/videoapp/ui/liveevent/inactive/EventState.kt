/*
 * The phase a live event is in: upcoming, running, or ended.
 */
package co.cytero.videoapp.ui.liveevent.inactive

enum class EventState {
    FUTURE, NOW, END
}
