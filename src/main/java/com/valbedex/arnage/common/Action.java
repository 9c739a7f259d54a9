/*
 * Runs a unit of work from run() and reports the result on the constructing thread's Handler
 * through at most one of onComplete or onError. run() starts an optional timeout Timer, calls
 * execute(), then postComplete(), and sends any throwable to postError. mFinished is checked both
 * when posting and inside the posted Runnable, so only the first outcome is delivered. abort()
 * sets mAborted, which drops a later completion, and posts an abort error.
 */
package com.valbedex.arnage.common;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Action implements Runnable {

  private static final String TAG = "Arnage.Action";

  private Handler mHandler;

  private Timer	mLoadingTimeout;

  private int mTimeoutDelay;

  private boolean mFinished = false;

  private boolean mAborted = false;

  public abstract void execute() throws Exception;

  protected abstract void onError(Throwable error);

  protected abstract void onComplete();

  /**
   * A timeout of zero or less creates no Timer, so the action never times out. new Handler() binds
   * to the calling thread's Looper, so construct this on a Looper thread; callbacks arrive there.
   */
  public Action(int timeout) {
    mLoadingTimeout = timeout > 0 ? new Timer() : null;
    mHandler = new Handler();
    mTimeoutDelay = timeout;
  }

  public synchronized void abort() {
    try {
      mAborted = true;
      throw new Exception("Action aborted by user.");
    } catch (Throwable e) {
      postError(e);
    }
  }

  protected synchronized void postComplete() {

    // The flags are checked here and again on the handler thread, because another outcome may be
    // posted before this Runnable runs.
    if (mFinished || mAborted) return;

    if(mLoadingTimeout != null) {
      mLoadingTimeout.cancel();
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mFinished || mAborted) return;
        mFinished = true;
        onComplete();
      }
    });
  }

  protected synchronized void postError(final Throwable error) {

    if (mFinished) return;

    if(mLoadingTimeout != null) {
      mLoadingTimeout.cancel();
    }

    mHandler.post(new Runnable() {
      public void run() {
        if (mFinished) return;
        mFinished = true;
        onError(error);
      }
    });
  }

  public void run() {
    try {

      // The timer fires after mTimeoutDelay milliseconds unless postComplete or postError cancels
      // it first.
      if(mLoadingTimeout != null) mLoadingTimeout.schedule(new TimerTask() {

        @Override
        public void run() {
          try {
            mLoadingTimeout = null;
            throw new Exception("Action timeout.");
        } catch (Throwable e) {
          postError(e);
        }
        }
      }, mTimeoutDelay);

      execute();
      postComplete();
    } catch(Throwable e) {
      Log.w(TAG, "Action execution failed.", e);
      postError(e);
    }
  }
}
