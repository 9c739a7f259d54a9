/*
 * Wraps outgoing sync bodies in a header carrying a transaction ID and session ID, sends them on
 * one channel, and filters incoming messages so each sender's body is handed on once and in
 * increasing txid order. connect must run first: it registers this object as the channel processor
 * and, once the provider reports success, records the channel, resets the outgoing counter and the
 * per-sender records, reads the session ID and marks the processor connected. Received bodies go
 * to the ISyncBodyProcessor given to connect, and disconnect clears it. A presence monitor tracks
 * senders seen on the channel; it decides whether outgoing status messages are sent and triggers a
 * simulated hello through onWarningCheck.
 */
package tv.belsario.sync;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SyncHeaderProcessor implements IChannelProvider.IChannelProcessor, SenderPresenceMonitor.WarningCheckListener {

	private static final String LOG_TAG = "SyncHeaderProcessor";

	private boolean mIsConnected = false;
	private String mChannel = "";

	/**
	 * Outgoing transaction counter, starting at -1 so the first send after connecting carries txid
	 * 0, which receivers treat as a restart.
	 */
	public int myTXID = -1;
	/**
	 * Read from the config manager on each successful connect and stamped on every outgoing
	 * header.
	 */
	public String mySessionID;

    private IChannelProvider mChannelProvider = new PubnubChannelProvider();

	public ISyncBodyProcessor mSyncBodyProcessor; 
	/**
	 * Highest txid accepted per sender, keyed by sender ID concatenated with session ID, so a new
	 * session from the same sender starts a fresh record.
	 */
	public HashMap<String, Integer> mSenderTXIDs = new HashMap<String, Integer>();

    /**
     * Updated with each valid incoming sender; its presence answer decides whether non-final
     * status messages go out.
     */
    private SenderPresenceMonitor mSenderPresenceMonitor = new SenderPresenceMonitor();

    public void connect(final String channel, ISyncBodyProcessor processor, final IChannelProvider.IChannelStatusCallback callback)
    {
		Logger.i(LOG_TAG, "Calling registerChannelHandler");
        mSenderPresenceMonitor.addListener(this);
        // Registration is asynchronous and state is reset only in onConnectionSuccess, so sends
        // made before then return early because mIsConnected is still false.
        mChannelProvider.registerChannelHandler(channel, this, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                mChannel = channel;
                myTXID = -1;
                mSenderTXIDs.clear();

                mySessionID = ConfigManager.getInstance().getSessionID();
                mIsConnected = true;

                callback.onConnectionSuccess();
            }
            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
        // The body processor is stored at once, whether or not the connection later succeeds.
        mSyncBodyProcessor = processor;
    }

	public void disconnect(String channel)
	{
        Logger.d(LOG_TAG, "Disconnecting SyncHeaderProcessor");
		// Clearing the flag and body processor first makes later sends and received messages
		// return early, even before the unsubscribe takes effect.
		mIsConnected = false;
		mSyncBodyProcessor = null;
		mChannelProvider.deregisterChannelHandler(channel);
        mSenderPresenceMonitor.removeListener(this);
	}

	private void sendMsgWithBody(
		int txID,
		String sessionID,
		JSONObject body, 
		final ICommandCallback<Boolean> callback) 
	{
		// Sends while disconnected are dropped without calling the callback.
		if (mIsConnected == false)
		{
            Logger.w(LOG_TAG, "Attempt to send msg when isConnected id false");
			return;
		}
		
		// package up the message
		JSONObject h = SyncMessages.createHeader(txID, sessionID);
		JSONObject b = body;
		JSONObject msg = SyncMessages.createMessage(h, b);
		
		// createHeader or createMessage may return null; that case reports a failure instead of
		// sending.
		if ((h != null) && (msg != null))
		{
			// Filtering runs after packaging, and a filtered message returns without calling the
			// callback.
			if (shouldFilterMessage(body)) {
                Logger.d(LOG_TAG, "FILTERING MESSAGE: " + body);
			    return;
            }

            Logger.d(LOG_TAG, "sendMsgWithBody: " + msg);
			// send the message
			mChannelProvider.sendMsg(mChannel, msg, callback);
		}
		else
		{
            Logger.d(LOG_TAG, "sendMsgWithBody: h=" + h +" b=" + b);
			if (callback != null)
			{
				callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Sync message is null"));
			}
		}
	}

	public void sendMsgWithBody(JSONObject body, final ICommandCallback<Boolean> callback) {
		// Pre-incremented, so after connect the first send carries txid 0, the next 1, and so on.
		myTXID++;
		sendMsgWithBody(myTXID, mySessionID, body, callback);
	}

	public void sendMsgWithBody(boolean sendDuplicate, final JSONObject body, final ICommandCallback<Boolean> callback) {
		myTXID++;
		// The txid and session ID are captured now so the duplicate repeats them exactly, even if
		// later sends advance myTXID or a reconnect changes the session.
		final int txid = myTXID;
		final String ssid = mySessionID;

        Logger.v(LOG_TAG, " [1] Sending first command txid=" + txid + " sessionId=" + ssid);

		sendMsgWithBody(txid, ssid, body, callback);

		// Send a duplicate command 2 seconds later (same text + session id)
		if (sendDuplicate)
		{
		    // Each call with sendDuplicate creates its own Timer; the repeat passes the same
		    // connection and filter checks again, and receivers drop it because its txid is not
		    // above the one they recorded.
		    new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.v(LOG_TAG, " [2] Sending duplicate command txid=" + txid + " sessionId=" + ssid);
                    sendMsgWithBody(txid, ssid, body, callback);
                }
		    }, 2000L);
		}
	}
	
	@Override
	public void processChannelMsg(Object msg) {
		// Messages arriving before connect or after disconnect are dropped here, before any sender
		// record is touched.
		if (mSyncBodyProcessor == null)
		{
            Logger.w(LOG_TAG, "Attempt to process msg with sync body processor is null!");
			return;
		}

		
		try {
			
			if (msg instanceof JSONObject) // process JSONObj msg
			{
				// validate message
				JSONObject message = ((JSONObject) msg);
				if (SyncMessages.isValid(message) == false)
				{
					Logger.i(LOG_TAG, "Ignoring invalid message");
					return;
				}
				
				// check if duplicate (UUID+txid)
				String senderID = SyncMessages.getSenderID(message);
				String senderID_SessionID = senderID + SyncMessages.getSessionID(message);
                // Presence is updated before the duplicate check, so even a duplicate marks its
                // sender as present.
                mSenderPresenceMonitor.updateSender(senderID);

				int msgTXID = SyncMessages.getTXID(message); 
				// Txid 0 resets the record, accepting a sender's restart even if a higher txid was
				// seen before; a txid 0 while the record is 0 is the first command's duplicate.
				if (msgTXID == 0 && !Integer.valueOf(0).equals(mSenderTXIDs.get(senderID_SessionID)))
				{
					mSenderTXIDs.put(senderID_SessionID, 0);
				}
				else if (	(mSenderTXIDs.containsKey(senderID_SessionID) == false) ||
							(msgTXID > mSenderTXIDs.get(senderID_SessionID)))
				{
					mSenderTXIDs.put(senderID_SessionID, msgTXID);
				}
				else
				{
					// duplicate message!
					Logger.d(LOG_TAG, "Received duplicate message from sender=" + senderID + "| Expected TXID > " + String.valueOf(mSenderTXIDs.get(senderID_SessionID)) + " | Received TXID " + msgTXID);
					return;
				}

				// get body of message
				JSONObject body = SyncMessages.getBody(message);
				// A valid message without a body has already advanced the sender's record before
				// it is ignored here.
				if (body == null)
				{
					return;
				}
				
				// process body of message
				mSyncBodyProcessor.processMessageBody(body);
			}
			else if (msg instanceof String) // process string msg
			{
				// String and array messages are only logged; they never reach the body processor
				// or the duplicate check.
				Logger.i(LOG_TAG, "Received str msg : " + (String) msg);
			}
			else if (msg instanceof JSONArray) // process JSON array msg
			{
				Logger.i(LOG_TAG, "Received json array msg : " + ((JSONArray) msg).toString());
			}
	
		} catch (Exception e) {
			// Any exception from parsing or from the body processor is printed here and not passed
			// back to the channel client.
			e.printStackTrace();
		}
	}

	private boolean shouldFilterMessage(JSONObject messageBody) {
        if (messageBody == null) {
            return false;
        }

	    // If a video status message from sender device which is not one of the final states and if
        // I don't hear from other senders the current message should be filtered i.e. canceled
        String cmdName = SyncMessages.getCmdName(messageBody);
        // optJSONObject gives null and optString gives "" rather than throwing, so a missing
        // vstatus leaves st as "UNKNOWN" and a missing st field gives "".
        JSONObject status = messageBody.optJSONObject("vstatus");
        String st = "UNKNOWN";
        if (status != null) {
            st = status.optString("st");
        }
	    // Example: a status body whose st is anything other than INTERRUPTED, FAILED or FINISHED,
	    // including the "UNKNOWN" default, is dropped when no other sender is present; those three
	    // final states and every non-status command are sent.
	    boolean filterMsg =  ("status".equals(cmdName)
	        && !st.equals("INTERRUPTED")
            && !st.equals("FAILED")
            && !st.equals("FINISHED")
            && !mSenderPresenceMonitor.areSendersPresent());

	    return filterMsg;
    }

    @Override
    public void onWarningCheck() {
        // Simulate a video hello message from this device
	    JSONObject json = SyncMessages.createBodyWithCmd("video", "hello", "int", ConfigManager.getInstance().getDeviceID());
	    // Feeds a locally built video hello body straight to the body processor, skipping the
	    // header and duplicate checks; unlike processChannelMsg it does not check the processor
	    // for null.
	    mSyncBodyProcessor.processMessageBody(json);
    }
}
