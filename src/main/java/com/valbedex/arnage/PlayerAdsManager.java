/*
 * Hosts a JavaScript ad component in a transparent web view laid over a video player, and bridges
 * the two in both directions. Player events are forwarded to the page as dispatchFromNative calls,
 * and the ad commands send script calls to the page. Messages from the page come back through
 * onAdMessage and onStateMessage. These toggle the player's controls, the loading overlay and the
 * web view's visibility, and fan VPAID events out to the registered listeners. One of those
 * listeners is internal: it shows the web view when an ad starts and hides it when the slot
 * completes.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;
import com.valbedex.arnage.common.Listener.VpaidEventListener;
import com.valbedex.arnage.common.PlayerAdsManager.IFreewheelPlayer;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.core.StickyView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class PlayerAdsManager extends StickyView
{
    /**
     * Stays null when the constructor gets a null player. init, onAdMessage, onInitAppView and the
     * listener methods use it without a check, so a null player leads to a NullPointerException
     * there.
     */
    protected IFreewheelPlayer mFreewheelPlayer;

    public PlayerAdsManager(Context aContext, IFreewheelPlayer aFreewheelPlayer)
    {
        super(aContext, "player-ads-manager");

        // Colour 0 is fully transparent ARGB, so the video underneath shows through wherever the
        // page draws nothing.
        setBackgroundColor(0);// Clean transparent background
        setFreewheelPlayer(aFreewheelPlayer);
    }

    protected void setFreewheelPlayer(IFreewheelPlayer aFreewheelPlayer)
    {
        // Each call with a non-null player adds another pair of listeners and removes none, so
        // calling this twice would deliver every event twice.
        if (aFreewheelPlayer != null)
        {
            this.mFreewheelPlayer = aFreewheelPlayer;
            this.mFreewheelPlayer.addIFreewheelPlayerEventListener(new FreewheelPlayerEventListenerToJS(this));
            this.addVpaidEventListener(new VpaidEventListenerInternal(this));
        }
    }

    public void addVpaidEventListener(VpaidEventListener aListener)
    {
        // An ArrayList keeps duplicates: a listener added twice is dispatched twice, and each
        // remove call takes out one copy.
        vpaidEventListeners.add(aListener);
    }

    public void removeVpaidEventListener(VpaidEventListener aListener)
    {
        vpaidEventListeners.remove(aListener);
    }

    protected void fireVpaidEventListener(String aMessage)
    {
        // Listeners run in the order they were added, always with null data. Adding or removing a
        // listener from inside dispatch would throw ConcurrentModificationException.
        for (VpaidEventListener listener: vpaidEventListeners)
        {
            listener.dispatch(aMessage, null);
        }
    }

    /**
     * Called when an ad message is received from the remote page.
     *
     * @param aMessage The message received.
     * @param aData The message's data.
     */
    @Override
    protected void onAdMessage(String aMessage, JSONArray aData) throws Exception
    {
        // The two load results are matched by name first. Any other message counts as a VPAID
        // event only if its first data element is the "PlayerAdsManager:VpaidEvent" tag. An empty
        // data array makes getString(0) throw JSONException out of this method.
        if (aMessage.equals("loadSucceeded"))
        {
            // mProgressView is null if a "loading" message has already removed it.
            if (mProgressView != null)
            {
                mProgressView.setVisibility(View.INVISIBLE);
            }
            // Controls stay disabled while the ad is loaded, and only loadFailed gives them back.
            mFreewheelPlayer.disableControls();
        }
        else if (aMessage.equals("loadFailed"))
        {
            mFreewheelPlayer.enableControls();
        }
        else if((aData.getString(0) != null) && (aData.getString(0).equals("PlayerAdsManager:VpaidEvent")))
        {
            fireVpaidEventListener(aMessage);
        }
    }

    /**
     * Called when a state message is received from the remote page.
     *
     * @param aMessage The message received.
     * @param aData The message's data.
     * @throws Exception If an error occurred while processing the message.
     */
    @Override
    public void onStateMessage(String aMessage, JSONArray aData) throws Exception
    {
        Log.d("STATE_MESSAGE", aMessage);

        if (aMessage.equals("performClick"))
        {
            performClick();
        }
        else if (aMessage.equals("init"))
        {
            // This does nothing
        }
        else if (aMessage.equals("error"))
        {
            String s = "???";

            try
            {
                // If the data array is empty, the text stays "???". If the first element cannot be
                // read as a string, the whole array's JSON text is used instead. For example, data
                // ["boom"] gives the fatal error "Script error. ('boom')" with code -2.
                if (aData.length() >= 1)
                {
                    s = aData.getString(0);
                }
            }
            catch (Exception e)
            {
                s = aData.toString();
            }
            setFatalError("Script error. ('" + s + "')", -2);
        }
        else if (aMessage.equals("loading"))
        {
            // Only the first "loading" message removes the overlay; later ones return here. The
            // null left behind is also what onAdMessage checks before hiding it.
            if (mProgressView == null)
            {
                return;
            }
            removeView(mProgressView);
            mProgressView = null;
        }
        else if (aMessage.equals("visibility"))
        {
            // A true value changes nothing; the view is made visible only by the internal
            // adStarted handler.
            if (!aData.getBoolean(0))
            {
                appView.getView().setVisibility(View.INVISIBLE);
            }
        }
        else if (aMessage.equals("transparency"))
        {
            appView.setTransparency(aData.getBoolean(0));
        }
    }

    @Override
    protected void onError(String aMessage, int aCode)
    {

    }

    /**
     * Created in init, then removed and set to null on the first "loading" state message.
     */
    private ProgressView mProgressView;    


    /**
     * Shows the loading progress and initialises the view.
     *
     * @param aBundle Configuration bundle.
     */
    @Override
    public void init(Activity aCaller, Bundle aBundle)
    {
        // Loading progress
        mProgressView = new ProgressView(getContext());
        // The overlay fills the whole view until the page reports that it is loading or loaded.
        addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Controls stay disabled from here on unless a loadFailed message re-enables them.
        mFreewheelPlayer.disableControls();

        super.init(aCaller, aBundle);

        // The web view stays hidden until a VPAID adStarted event shows it, so only the progress
        // overlay is seen at first.
        appView.getView().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onInitAppView()
    {

        mFreewheelPlayer.setUIActivity(mActivity);
        // The player gets its activity first and is then exposed to page scripts as the global
        // "IFreewheelPlayerBridge".
        appView.addJavascriptInterface(mFreewheelPlayer, "IFreewheelPlayerBridge");

    }

    @Override
    public boolean onDestroy()
    {
        return super.onDestroy();
    }

    public boolean onBackPressed()
    {
        return super.onBackPressed();
    }

    public void dispose()
    {
        // Only the web view is destroyed; the listeners added to the player in setFreewheelPlayer
        // stay registered.
        appView.destroy();
    }


    protected Collection<VpaidEventListener> vpaidEventListeners = new ArrayList<VpaidEventListener>();


    public IFreewheelPlayer getFreewheelPlayer()
    {
        return mFreewheelPlayer;
    }


    /**
     *
     * Used to keep track of event fired by the player
     *
     */
    public void addIFreewheePlayerEventListener(AbstractFreewheelPlayerEventListener aFreewheelPlayerEventListener)
    {
        mFreewheelPlayer.addIFreewheelPlayerEventListener(aFreewheelPlayerEventListener);
    }

    public void removeIFreewheePlayerEventListener(AbstractFreewheelPlayerEventListener aFreewheelPlayerEventListener)
    {
        mFreewheelPlayer.removeIFreewheelPlayerEventListener(aFreewheelPlayerEventListener);
    }


    /**
     *
     * Commands forwarded to the JavaScript ad component
     *
     */
    public void pauseAd()
    {
        // The pause, resume, stop and skip commands send their call and expect no reply. The two
        // query methods use the callback overload to receive the script's result.
        final String vJSCommand = "com.valbedex.mobile.component.pauseAd();";
        sendJavascript(vJSCommand);

    }

    public void resumeAd()
    {
        final String vJSCommand = "com.valbedex.mobile.component.resumeAd();";
        sendJavascript(vJSCommand);
    }

    public void stopAd()
    {
        final String vJSCommand = "com.valbedex.mobile.component.stopAd();";
        sendJavascript(vJSCommand);
    }

    public void skipAd()
    {
        final String vJSCommand = "com.valbedex.mobile.component.skipAd();";
        sendJavascript(vJSCommand);
    }

    public void isAdRunning(JSResultCallback callback)
    {
        final String vJSCommand = "com.valbedex.mobile.component.isAdPlaying();";
        sendJavascript(vJSCommand, callback);
    }

    public void isAdSkippable(JSResultCallback callback)
    {
        final String vJSCommand = "com.valbedex.mobile.component.isAdSkippable();";
        sendJavascript(vJSCommand, callback);
    }

    /**
     * Turns each player callback into a dispatchFromNative call that carries only the event name;
     * anEventData is never forwarded.
     */
    private class FreewheelPlayerEventListenerToJS extends AbstractFreewheelPlayerEventListener
    {
        /**
         * This is the enclosing manager, passed in by setFreewheelPlayer.
         */
        private StickyView _jsContext;

        FreewheelPlayerEventListenerToJS(StickyView aJsContext)
        {
            super();
            _jsContext = aJsContext;
        }

        @Override
        protected void created(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"created\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void loaded(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"loaded\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void playing(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"playing\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void paused(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"paused\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void ended(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"ended\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void closed(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"closed\");";
            _jsContext.sendJavascript(vJSCommand);
        }

        @Override
        protected void error(Object anEventData)
        {
            final String vJSCommand = "com.valbedex.mobile.component.dispatchFromNative(\"error\");";
            _jsContext.sendJavascript(vJSCommand);
        }
    }

    /**
     * Keeps the web view's visibility in step with the ad slot: visible from adStarted and hidden
     * again at adSlotComplete.
     */
    private class VpaidEventListenerInternal extends VpaidEventListener
    {
        private PlayerAdsManager _playerAdsManager;

        VpaidEventListenerInternal(PlayerAdsManager aPlayerAdsManager)
        {
            super();
            _playerAdsManager = aPlayerAdsManager;
        }

        @Override
        protected void adStarted(Object anEventData)
        {
            // _playerAdsManager is the same instance as PlayerAdsManager.this, since
            // setFreewheelPlayer passes this. The two lines therefore act on the same web view.
            this._playerAdsManager.appView.getView().setVisibility(View.VISIBLE);
            PlayerAdsManager.this.appView.getView().setBackgroundColor(0x0);
        }

        @Override
        protected void adSlotComplete(Object anEventData)
        {
            this._playerAdsManager.appView.getView().setVisibility(View.INVISIBLE);
        }
    }
}
