package tv.belsario.api;

/**
 * The kind of screen a stream is asked for; the default is any screen.
 */
public class ScreenType {
}
