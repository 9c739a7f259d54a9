/*
 * Sends and receives JSON messages over PubNub channels for the sync layer, through one static
 * client shared by every instance. The client is built lazily from the channel config the first
 * time getInstance, sendMsg or registerChannelHandler runs; if the config manager throws, the
 * client stays null and the next call tries again. sendMsg publishes and reports the outcome
 * through an ICommandCallback, while registerChannelHandler subscribes, passes each received
 * message to an IChannelProcessor and reports connection changes to an IChannelStatusCallback.
 */
package tv.belsario.sync;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import org.json.JSONObject;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.sync.channel.implementations.pubnub.PubnubService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PubnubChannelProvider implements IChannelProvider {

	private static final String LOG_TAG = "PubnubChannelProvider";
	/**
	 * Shared by all instances and by getInstance; it stays null until init succeeds.
	 */
	private static Pubnub mPubnub;

	public static Pubnub getInstance()
	{
		if (mPubnub == null) {
			init();
		}

		return mPubnub;
	}
	
	private static void init()
	{
        // If getChannelConfig throws, init returns with mPubnub still null, so every caller checks
        // it again after calling init.
        ChannelConfig channelConfig = null;
        try {
            channelConfig = ConfigManager.getInstance().getChannelConfig();
        } catch (Exception e) {
            Logger.d(LOG_TAG, "Cannot init because config is not inited!");
            return;
        }
        mPubnub = PubnubService.createClient(
                        channelConfig.mPubKey,
                        channelConfig.mSubKey,
                        "");
			
		/*
		 * Use the device ID as the Pubnub UUID
		 */
        mPubnub.setUUID(ConfigManager.getInstance().getDeviceID());

        // Shorter subscribe timeout on Fire TV
        if ("firetv".equals(IDUtils.getMyDeviceType())) {
            // Only the "firetv" device type overrides the subscribe timeout; other types keep
            // whatever PubnubService configured.
            mPubnub.setSubscribeTimeout(20000);
        }
	}

	
	@Override
	public void sendMsg(
		String channel,
		JSONObject msg, 
		final ICommandCallback<Boolean> callback) 
	{
		if (mPubnub == null)
		{
			// If init failed, mPubnub is still null and the failure is reported below.
			init();
		}

		if (mPubnub == null)
		{
			Logger.d(LOG_TAG, "Cannot send because Pubnub is not inited!");
			if (callback != null)
			{
				callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "PubNub not initialised"));
			}
			return;
		}

		Logger.v(LOG_TAG, channel + " " + msg.toString());
			
		// A null channel returns quietly, and the callback gets neither success nor failure.
		if (channel == null)
		{
			return;
		}
			
		// Publishing is asynchronous; the outcome arrives later through one of the two methods
		// below, with true passed on success.
		mPubnub.publish(
			channel, 
	        msg, 
            new Callback() {
	        	
        	public void successCallback(String channel, Object response) {
            	Logger.v(LOG_TAG, "SYNC: send success");
            	if (callback != null)
            	{
            		callback.onSuccess(true);
            	}
        	}
            public void errorCallback(String channel, PubnubError error) {
            	String errorMsg = "PubNub send failed";
            	// A null error still yields a failure, carrying the generic message instead of the
            	// client's error string.
            	if (error != null) {
            		errorMsg = error.getErrorString();
            	}
            	Logger.v(LOG_TAG, "SYNC: send error response " + errorMsg);
            	if (callback != null)
            	{
            		callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMsg));
            	}
        	}
        });
	}
	
	@Override
	public void deregisterChannelHandler(String channel)
	{
		// Without a client nothing is subscribed, so deregistering does nothing; unlike the other
		// methods it does not try init.
		if (mPubnub == null)
		{
			return;
		}
		mPubnub.unsubscribe(channel);
	}
	
	@Override
	public void registerChannelHandler(
		final String channel, 
		final IChannelProcessor processor,
        final IChannelStatusCallback callback) {
		
		// Same lazy init as sendMsg; without a client the registration fails below.
		if (mPubnub == null) {
			init();
        }

        if (mPubnub == null) {
            Logger.d(LOG_TAG, "Cannot register because Pubnub is not inited!");
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "PubNub not initialised"));
            }
            return;
        }

        // Logs the shared client's current retry, timeout and resume settings before each
        // subscribe.
        Logger.d(LOG_TAG, "-------------------------------------");
        Logger.d(LOG_TAG, "Pubnub Settings");
        Logger.d(LOG_TAG, "-------------------------------------");
        Logger.d(LOG_TAG, "Pubnub subscribe max retries =" + mPubnub.getMaxRetries());
        Logger.d(LOG_TAG, "Pubnub subscribe retry interval =" + mPubnub.getRetryInterval());
        Logger.d(LOG_TAG, "Pubnub subscribe timeout =" + mPubnub.getSubscribeTimeout());
        Logger.d(LOG_TAG, "Pubnub subscribe resumeOnReconnect =" + mPubnub.getResumeOnReconnect());
        Logger.d(LOG_TAG, "-------------------------------------");

		try
        {

			Logger.i(LOG_TAG, "===== channel = " + channel);
			// Any exception thrown by subscribe is caught and ignored below, so in that case the
			// status callback hears nothing.
			mPubnub.subscribe(
				channel, 
				new Callback() {
						
					public void connectCallback(String channel, Object message) {
                        Logger.d(LOG_TAG, "Pubnub subscribe connected to channel=" + channel);
						callback.onConnectionSuccess();
					}

					@Override
					public void disconnectCallback(String channel, Object message) {
						Logger.d(LOG_TAG, "Pubnub subscribe disconnected");
                        callback.onDisconnection(BelsarioError.newError("GENERIC_ERROR", "Disconnected from PubNub"));
					}

					@Override
					public void reconnectCallback(String channel, Object message) {
                        // Reconnection is only logged; the status callback is not told, so after
                        // onDisconnection it gets no matching success call.
                        Logger.d(LOG_TAG, "Pubnub subscribe reconnected to channel=" + channel);
					}

					
					@Override
					public void successCallback(
						String channel, 
						Object message) {
                        // Every message arriving on the channel, in whatever JSON or string form
                        // the client delivers, goes straight to the processor.
                        processor.processChannelMsg(message);
					}
						
	                    
				    @Override
				    public void errorCallback(String channel, PubnubError error) {
                        // Subscribe errors are only logged; connection state reaches the caller
                        // through the connect and disconnect callbacks.
                        Logger.e(LOG_TAG, "Pubnub subscribe error " + error.getErrorString());
                    }
				}
			);
        }
		catch (Exception e) 
		{
        }
    }
}
