package tv.belsario.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Container to hold ANY object or just null (representing nothing)
 */
public class Maybe<T> {
    /**
     * Creates a Maybe object
     */
    @NonNull
    public static <T> Maybe<T> of(@Nullable T value) {
        return new Maybe<>(value);
    }

    /**
     * Creates a Maybe object without a value inside
     */
    @NonNull
    public static <T> Maybe<T> ofNothing() {
        return new Maybe<>();
    }

    @Nullable
    private final T value;

    /**
     * Used by ofNothing, so an empty Maybe is the same as Maybe.of(null).
     */
    private Maybe() {
        this(null);
    }

    private Maybe(@Nullable T value) {
        this.value = value;
    }

    /**
     * Checks if Maybe has a value inside
     */
    public boolean hasValue() {
        // A stored null counts as no value.
        return value != null;
    }

    /**
     * Returns value, or null
     */
    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * Returns the value inside the container, or the supplied default
     */
    @NonNull
    public T getValueOrDefault(@NonNull T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
