/*
 * Records one navigation step as the state left and the state entered, and compares steps by both
 * values.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

class NavigationStateChange(val prev :NavigationState?, val current :NavigationState?) {
    override fun equals(other: Any?): Boolean {
        return (other is NavigationStateChange) && other.current == current && other.prev == prev
    }

    override fun toString(): String {
        return "NavigationStateChange: [${prev}] -> [${current}]"
    }
}
