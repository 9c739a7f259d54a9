/*
 * Runs an asynchronous operation supplied by a subclass through action, adding retries, an
 * optional timeout and cancellation before reporting to the caller's callback. execute resets the
 * counters and state, then hands action a wrapping callback; failures re-enter execute without
 * resetting until the retry budget runs out. A scheduled TimeoutTask and cancel race with the
 * action's callbacks, and each side decides who wins by checking and changing mCommandState while
 * holding the Command's own lock. Once the state leaves STARTED, later results are dropped.
 */
package tv.belsario.utils;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Async.AsyncManager;

public abstract class Command<T> {
    protected final String LOG_TAG = getClass().getSimpleName();
    /**
     * Counts total attempts, not extra ones: with the default 1 the first failure is final, while
     * setRetries(3) lets action run three times (3, then 2, then 1 remaining, then 0 ends it).
     */
    private int mRetries = 1;
    /**
     * Remaining attempts for the current run; reset copies mRetries here on each public execute,
     * so the -1 start value is replaced before use.
     */
    private int mInternalRetries = -1;
    /**
     * -1 means no timeout; any other value, including 0, schedules a TimeoutTask.
     */
    private long mTimeout = -1;
    /**
     * Read when reporting success and timeout; the final failure instead uses the callback
     * captured by execute.
     */
    private WeakReference<ICommandCallback<T>> mCallbackWeakReference;

    public enum CommandState {
        NONE, STARTED, TIMED_OUT, FINISHED, CANCELLED
    }

    private CommandState mCommandState = CommandState.NONE;

    private Future mTimeoutTask = null;

    protected abstract void action(final ICommandCallback<T> callback);

    public Command<T> setRetries(int retries) {
        mRetries = retries;
        mInternalRetries = retries;
        return this;
    }

    public Command<T> setTimeout(long milliSeconds) {
        mTimeout = milliSeconds;
        return this;
    }

    private void reset() {
        mInternalRetries = mRetries;

        synchronized (this) {
            mCommandState = CommandState.NONE;

            resetTimer();
        }
    }

    private void resetTimer() {
        if (mTimeoutTask != null) {
            Logger.v(LOG_TAG, "Resetting timer");
            mTimeoutTask.cancel(false);
            mTimeoutTask = null;
        }
    }

    public void execute(ICommandCallback<T> callback) {
        execute(callback, true);
    }

    private void execute(final ICommandCallback<T> callback, boolean reset) {
        if (reset) {
            reset();
        }

        Logger.v(LOG_TAG, "Executing command with retries=" + mInternalRetries + " and timeout=" + mTimeout);

        synchronized (this) {
            mCallbackWeakReference = new WeakReference<>(callback);

            // Only a fresh run arms the timer; a retry arriving while STARTED keeps the timer
            // already running, so one timeout covers all attempts together.
            if (CommandState.NONE == mCommandState) {
                mCommandState = CommandState.STARTED;

                // if timeout is set
                if (mTimeout != -1) {
                    // start timer and reset on failure or success
                    mTimeoutTask = AsyncManager.scheduleTask(new TimeoutTask(this), mTimeout, TimeUnit.MILLISECONDS);
                }
            } else if (!reset && CommandState.STARTED != mCommandState) {
                // Reached when a retry follows a timeout, cancel or finish; the attempt is not
                // started.
                Logger.v(LOG_TAG, "Retry ignored because command timed out, cancelled or finished");
                return;
            }
        }

        action(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // Locks the Command, so the state check excludes handleTimeout and cancel; the
                // caller is told after the lock is released, as on the final failure.
                ICommandCallback<T> parentCallback;
                synchronized (Command.this) {
                    // if command already timed out or has been cancelled or finished, ignore success
                    if (CommandState.TIMED_OUT == mCommandState ||
                        CommandState.CANCELLED == mCommandState ||
                        CommandState.FINISHED == mCommandState ) {
                        Logger.v(LOG_TAG, "Success ignored because command timed out, cancelled or finished");
                        return;
                    }

                    mCommandState = CommandState.FINISHED;

                    resetTimer();

                    Logger.v(LOG_TAG, "Command success!");

                    parentCallback = getCallback();
                }

                if (parentCallback != null) {
                    parentCallback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                synchronized (Command.this) {
                    if (CommandState.TIMED_OUT == mCommandState ||
                        CommandState.CANCELLED == mCommandState ||
                        CommandState.FINISHED == mCommandState ) {
                        Logger.v(LOG_TAG, "Failure ignored because command timed out, canceled or finished");

                        resetTimer();
                        return;
                    }
                }

                // The final branch below re-checks STARTED under the lock, since a timeout or
                // cancel can land between the first check and here.
                mInternalRetries--;

                if (mInternalRetries > 0) {
                    Logger.v(LOG_TAG, "Retrying command");
                    // Passing false keeps the decremented counter and the running timer instead of
                    // starting over.
                    execute(callback, false);
                } else {
                    synchronized (Command.this) {
                        if (CommandState.STARTED != mCommandState) {
                            Logger.v(LOG_TAG, "Failure ignored because command timed out, canceled or finished");
                            return;
                        }
                        mCommandState = CommandState.FINISHED;
                        resetTimer();
                    }

                    Logger.v(LOG_TAG, "Done with retries - calling onFailure");

                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            }
        });
    }

    /**
     * Unlike the success and final-failure paths, the EXCEEDED_TIMEOUT failure is delivered while
     * the Command lock is held.
     */
    private void handleTimeout(ICommandCallback<T> callback) {
        synchronized (this) {
            if (CommandState.STARTED == mCommandState) {
                Logger.w(LOG_TAG, "Command timed out");

                mCommandState = CommandState.TIMED_OUT;

                resetTimer();

                if (callback != null) {
                    callback.onFailure(new BelsarioError(BelsarioError.EXCEEDED_TIMEOUT, "Command timed out"));
                }
            } else {
                Logger.v(LOG_TAG, "IGNORE: Timer expired after command finished");
            }
        }
    }

    /**
     * Only a STARTED run can be cancelled; the caller gets no callback, and any result the action
     * reports afterwards is dropped.
     */
    public void cancel() {
        synchronized (this) {
            if (CommandState.STARTED == mCommandState) {
                Logger.w(LOG_TAG, "Command cancelled");

                mCommandState = CommandState.CANCELLED;

                resetTimer();
            } else {
                Logger.v(LOG_TAG, "IGNORE Cancel called after command finished");
            }
        }
    }

    @Nullable
    private ICommandCallback<T> getCallback() {
        if (mCallbackWeakReference != null) {
            return mCallbackWeakReference.get();
        }
        return null;
    }

    /**
     * Static and holding the command weakly, so a pending timer does not keep the command
     * reachable; if it was collected the timeout does nothing.
     */
    private static class TimeoutTask implements Runnable {
        private final WeakReference<Command> commandWeakReference;

        private TimeoutTask(Command command) {
            commandWeakReference = new WeakReference<>(command);
        }

        @Override
        public void run() {
            Command command = commandWeakReference.get();
            if (command != null) {
                // handleTimeout locks the same object again, which Java's reentrant monitors
                // allow.
                synchronized (command) {
                    command.handleTimeout(command.getCallback());
                }
            }
        }
    }
}
