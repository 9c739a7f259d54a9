/*
 * Menu button states, each paired with a fixed numeric level from 0 to 2.
 */
package co.cytero.videoapp.ui.util;

public enum MenuButtonState {
    INACTIVE_BURGER(0),
    ACTIVE_BURGER(1),
    BACK(2);

    public final int level;

    MenuButtonState(int level) {
        this.level = level;
    }
}
