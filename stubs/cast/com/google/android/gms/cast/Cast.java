// Stand-in for Google Cast (com.google.android.gms.cast.Cast): the older Cast API used through a real
// GoogleApiClient (play-services-base). Cast.API's client connects to any CastDevice (one only exists when a
// test adds it); the device runs a stand-in receiver: launchApplication starts the app (a new session id),
// joinApplication succeeds only while it runs, volume and mute are kept, messages sent go nowhere, and a
// test can deliver a message from the receiver with deliverStandInMessage. Results come on the main looper.
package com.google.android.gms.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Cast {

    /** Status code: the application is not running. */
    public static final int STATUS_APPLICATION_NOT_RUNNING = 2005;

    private static final Api.ClientKey<CastClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<CastOptions> API = new Api<>("Cast.API", new Api.AbstractClientBuilder<CastClient, CastOptions>() {
        @Override
        public CastClient buildClient(Context context, Looper looper, ClientSettings clientSettings, CastOptions options,
                                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            return new CastClient(looper, options, connectionCallbacks, connectionFailedListener);
        }
    }, CLIENT_KEY);

    public static final CastApi CastApi = new CastApi.CastApiImpl();

    private Cast() {}

    /** Events of the receiver application. */
    public abstract static class Listener {
        public void onApplicationStatusChanged() {}

        public void onApplicationDisconnected(int statusCode) {}

        public void onVolumeChanged() {}
    }

    /** Receives messages of a namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /** The outcome of launching or joining an application. */
    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }

    /** Options of Cast.API: the device and its listener. */
    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice castDevice;
        final Listener castListener;

        CastOptions(Builder builder) {
            castDevice = builder.mCastDevice;
            castListener = builder.mListener;
        }

        /** Builds CastOptions. */
        public static final class Builder {
            private final CastDevice mCastDevice;
            private final Listener mListener;

            public Builder(CastDevice castDevice, Listener castListener) {
                mCastDevice = castDevice;
                mListener = castListener;
            }

            /**
             * The flag is ignored in this stub, unlike Cast, whose builder turns on verbose
             * logging for the Cast client.
             */
            public Builder setVerboseLoggingEnabled(boolean enabled) {
                return this;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }

    /** The calls of the Cast API. */
    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId);

        PendingResult<Status> leaveApplication(GoogleApiClient client);

        ApplicationMetadata getApplicationMetadata(GoogleApiClient client) throws IllegalStateException;

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
                throws IOException, IllegalStateException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException, IllegalArgumentException;

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setVolume(GoogleApiClient client, double volume) throws IOException, IllegalArgumentException, IllegalStateException;

        double getVolume(GoogleApiClient client) throws IllegalStateException;

        void setMute(GoogleApiClient client, boolean mute) throws IOException, IllegalStateException;

        boolean isMute(GoogleApiClient client) throws IllegalStateException;

        /** The stand-in implementation. */
        final class CastApiImpl implements CastApi {
            @Override
            public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId) {
                Receiver receiver = requireConnected(client).receiver();
                synchronized (receiver) {
                    receiver.runningAppId = applicationId;
                    receiver.sessionId = UUID.randomUUID().toString();
                    return appResult(Status.RESULT_SUCCESS, receiver, true);
                }
            }

            @Override
            public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
                Receiver receiver = requireConnected(client).receiver();
                synchronized (receiver) {
                    if (receiver.runningAppId == null || !receiver.runningAppId.equals(applicationId)) {
                        return appResult(new Status(STATUS_APPLICATION_NOT_RUNNING, "Application not running"), receiver, false);
                    }
                    return appResult(Status.RESULT_SUCCESS, receiver, false);
                }
            }

            @Override
            public PendingResult<Status> leaveApplication(GoogleApiClient client) {
                requireConnected(client);
                return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
            }

            @Override
            public ApplicationMetadata getApplicationMetadata(GoogleApiClient client) {
                Receiver receiver = requireConnected(client).receiver();
                synchronized (receiver) {
                    if (receiver.runningAppId == null) {
                        throw new IllegalStateException("No application is running");
                    }
                    // Both the id and the name are the application id here, unlike Cast, where the
                    // name is the receiver application's display name.
                    return new ApplicationMetadata(receiver.runningAppId, receiver.runningAppId);
                }
            }

            @Override
            public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) {
                requireConnected(client).receiver().callbacks.put(namespace, callbacks);
            }

            @Override
            public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
                requireConnected(client).receiver().callbacks.remove(namespace);
            }

            /**
             * The message is dropped and success is reported at once in this stub, while Cast
             * sends it on the namespace to the receiver application.
             */
            @Override
            public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
                requireConnected(client);
                return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
            }

            @Override
            public void setVolume(GoogleApiClient client, double volume) {
                CastClient castClient = requireConnected(client);
                castClient.receiver().volume = volume;
                castClient.notifyVolumeChanged();
            }

            @Override
            public double getVolume(GoogleApiClient client) {
                return requireConnected(client).receiver().volume;
            }

            @Override
            public void setMute(GoogleApiClient client, boolean mute) {
                CastClient castClient = requireConnected(client);
                castClient.receiver().mute = mute;
                castClient.notifyVolumeChanged();
            }

            @Override
            public boolean isMute(GoogleApiClient client) {
                return requireConnected(client).receiver().mute;
            }

            private static PendingResult<ApplicationConnectionResult> appResult(Status status, Receiver receiver,
                                                                               boolean launched) {
                final String appId = receiver.runningAppId;
                final String sessionId = receiver.sessionId;
                ApplicationConnectionResult result = new ApplicationConnectionResult() {
                    @Override
                    public ApplicationMetadata getApplicationMetadata() {
                        return status.isSuccess() ? new ApplicationMetadata(appId, appId) : null;
                    }

                    @Override
                    public String getApplicationStatus() {
                        // A fixed status text in this stub; Cast reports the status text that the
                        // receiver application set.
                        return status.isSuccess() ? "Ready" : null;
                    }

                    @Override
                    public String getSessionId() {
                        return status.isSuccess() ? sessionId : null;
                    }

                    @Override
                    public boolean getWasLaunched() {
                        return launched;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
                return PendingResults.immediatePendingResult(result);
            }
        }
    }

    /** Stand-in, for tests: the receiver on the device sends a message on a namespace. */
    public static void deliverStandInMessage(CastDevice device, String namespace, String message) {
        Receiver receiver = Receiver.of(device);
        MessageReceivedCallback callback = receiver.callbacks.get(namespace);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMessageReceived(device, namespace, message));
        }
    }

    static CastClient requireConnected(GoogleApiClient client) {
        if (client == null) {
            throw new IllegalStateException("GoogleApiClient is null");
        }
        CastClient castClient = client.getClient(CLIENT_KEY);
        if (castClient == null || !castClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return castClient;
    }

    /** The stand-in receiver of a device, kept by device id. */
    static final class Receiver {
        private static final Map<String, Receiver> sReceivers = new ConcurrentHashMap<>();

        final Map<String, MessageReceivedCallback> callbacks = new ConcurrentHashMap<>();
        String runningAppId;
        String sessionId;
        /**
         * Each device's volume starts at 0.5 and lives only in this stub's map, unlike Cast, which
         * reads the volume the device reports.
         */
        volatile double volume = 0.5;
        volatile boolean mute;

        static Receiver of(CastDevice device) {
            String id = device != null && device.getDeviceId() != null ? device.getDeviceId() : "";
            Receiver receiver = sReceivers.get(id);
            if (receiver == null) {
                sReceivers.putIfAbsent(id, new Receiver());
                receiver = sReceivers.get(id);
            }
            return receiver;
        }
    }

    /** The Cast.API client: connects to its device on the client's looper, as a service binding would. */
    static final class CastClient implements Api.Client {
        private final Handler mHandler;
        private final CastOptions mOptions;
        private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
        private final GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener;
        private volatile boolean mConnected;
        private volatile boolean mConnecting;

        CastClient(Looper looper, CastOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            mHandler = new Handler(looper);
            mOptions = options;
            mConnectionCallbacks = connectionCallbacks;
            mConnectionFailedListener = connectionFailedListener;
        }

        Receiver receiver() {
            return Receiver.of(mOptions.castDevice);
        }

        void notifyVolumeChanged() {
            if (mOptions.castListener != null) {
                mHandler.post(mOptions.castListener::onVolumeChanged);
            }
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnecting = true;
            mHandler.post(() -> {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (mOptions.castDevice == null) {
                    ConnectionResult failure = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
                    callbacks.onReportServiceBinding(failure);
                    return;
                }
                mConnected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                mConnectionCallbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            mConnecting = false;
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return mConnecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {}

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {}

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
