package tv.belsario.utils.Async;

import java.util.List;

/**
 * An HTTP header: a name and its values.
 */
public class Header {

    private final String name;
    private final List<String> values;

    public Header(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /** The first value, or null. */
    public String getValue() {
        // A null or empty list gives null; values after the first are ignored.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public String toString() {
        // Prints all values in list form, e.g. "Accept: [a, b]".
        return name + ": " + values;
    }
}
