/*
 * Adapts Action to a callback style: each result that Action delivers on its Handler thread is
 * passed unchanged to the Listener given to the constructor, which must not be null.
 */
package com.valbedex.arnage.common;

public abstract class ObservableAction extends Action {

  public interface Listener {
    public void onComplete();
    public void onError(Throwable error);
  }

  private Listener mListener;

  public ObservableAction(Listener listener, int timeout) {
    super(timeout);
    mListener = listener;
  }

  @Override
  protected void onComplete() {
    mListener.onComplete();
  }

  @Override
  protected void onError(Throwable error) {
    mListener.onError(error);
  }
}
