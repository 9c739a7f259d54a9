/*
 * Declares an empty class with no fields or methods.
 */
package co.cytero.videoapp.ui.fragment.videos;

public class PortratiBehavior {
}
