package tv.belsario.sendertest;

import android.support.annotation.NonNull;

import tv.belsario.utils.ICommandCallback;

/** An operation that reports its result to a callback. */
public interface Command2<T> {
    /**
     * All results and errors are reported through the callback, which must not be null.
     */
    void execute(@NonNull ICommandCallback<T> callback);
}
