/*
 * Holds a lifecycle phase and logs each change. Each public verb delegates to a protected on-hook,
 * which subclasses extend by calling super first and acting only when it returns true. start,
 * resume and pause always succeed. stop and fail succeed only from STARTED or RESUMED, and finish
 * also accepts STOPPED, so a stopped state can still be finished.
 */
package tv.belsario.ui.flow.base;

import tv.belsario.utils.Logger;

public abstract class BaseState {

    protected final String logTag = getClass().getSimpleName();

    public String className;

    enum Phase {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;


        /**
         * Pads the name to a fixed 16-column field so log lines align; no phase name is longer
         * than 16 characters, so nothing is cut.
         */
        @Override
        public String toString() {
            return String.format("%16s",this.name().substring(0,Math.min(this.name().length(),16)));
        }
    }

    public Phase state;

    public BaseState() {

        className = this.getClass().getSimpleName();

        state = Phase.IDLE;
    }

    /**
     * Logs after assigning, so the line shows the new phase, e.g. STARTED right-aligned in 16
     * columns followed by describe().
     */
    public void setState(Phase newState) {
        state = newState;
        Logger.d(TAG, String.format("%s %s", this.state.toString(), this.describe()));
    }


    protected boolean onStart() {
        setState(Phase.STARTED);
        return true;
    }
    public boolean start() {
        return onStart();
    }

    protected boolean onResume() {
        setState(Phase.RESUMED);
        return true;
    }
    public boolean resume() {
        return onResume();
    }

    protected boolean onPause() {
        setState(Phase.PAUSED);
        return true;
    }
    public boolean pause() {
        return onPause();
    }

    protected boolean onStop() {
        if (isActive()) {
            setState(Phase.STOPPED);
            return true;
        }
        return false;
    }
    public boolean stop() {
        return onStop();
    }

    /**
     * Returns false from IDLE, PAUSED, FINISHED or FAILED, which keeps a repeated finish from
     * running subclass cleanup twice.
     */
    protected boolean onFinish() {
        if (isAttached()) {
            setState(Phase.FINISHED);
            return true;
        }
        return false;
    }
    public boolean finish() {
        return onFinish();
    }

    protected boolean onFail() {
        if (isActive()) {
            setState(Phase.FAILED);
            return true;
        }
        return false;
    }
    public boolean fail() {
        return onFail();
    }



    public static final String TAG = "a";


    // use this instead of toString()
    public String describe() {
        return String.format("%-30s", className.substring(0,Math.min(className.length(),30)));
    }

    public boolean isActive() {
        return (state == Phase.STARTED) || (state == Phase.RESUMED);
    }

    public boolean isAttached() {
        return isActive() || (state == Phase.STOPPED);
    }


}
