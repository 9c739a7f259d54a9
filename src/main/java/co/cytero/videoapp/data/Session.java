/*
 * Holds the signed-in user's state in one process-wide Session, backed by the cytero_prefs file
 * through DPStorage. The constructor reloads the ad identifier, the ad-tracking flag and the
 * Gson-serialised user and client info. Each setter writes its value back as soon as it changes.
 * Credentials and the tutorial and rating flags live only in storage and are read on demand.
 * createInstance must run before getInstance, which otherwise returns null.
 */
package co.cytero.videoapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import co.cytero.common.user.UserSessionState;
import co.cytero.common.user.UserState;
import co.cytero.core.BaseSession;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.User;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.CyteroApplication;

import com.google.gson.Gson;

import java.util.HashSet;

public final class Session extends BaseSession {
    private static final String KEY_USER_INFO = "USER_INFO";
    private static final String KEY_CLIENT_INFO = "CLIENT_INFO";
    private static final String KEY_GAID = "GAID";
    private static final String KEY_LIMIT_AD_TRACKING = "LIMIT_AD_TRACKING";

    private ClientInfo mClientInfo;

    private static Session mInstance;
    private DPStorage mStorage;

    private class Keys {
        static final String EMAIL = "email";
        static final String PASSWORD = "password";
        static final String TUTORIAL_LEARNED = "tutorial_learned";
        static final String RATE_DONT_SHOW_AGAIN = "rate_dont_show_again";
    }

    private Session(Context context) {
        // mStorage must be assigned before the setters below run, because the overridden setters
        // write through it. During construction they also write each loaded value back.
        SharedPreferences sharedPreferences = context.getSharedPreferences("cytero_prefs",0);

        mStorage = new DPStorage(sharedPreferences);
        setGAID(mStorage.getString(KEY_GAID));
        setLimitAdTracking(mStorage.getBoolean(KEY_LIMIT_AD_TRACKING));

        Gson gson = new Gson();
        String userInfoJson = mStorage.getString(KEY_USER_INFO);
        // A null string means nothing was saved or the value was cleared; in that case the setter
        // is skipped.
        if (userInfoJson != null) {
            setUserInfo(gson.fromJson(userInfoJson, User.class));
        }

        String clientInfoJson = mStorage.getString(KEY_CLIENT_INFO);
        if (clientInfoJson != null) {
            setClientInfo(gson.fromJson(clientInfoJson, ClientInfo.class));
        }
    }

    @Override
    public void setGAID(String GAID) {
        super.setGAID(GAID);
        // Persists the value read back through getGAID(), not the argument, so storage matches
        // whatever the base class keeps.
        mStorage.putString(KEY_GAID, getGAID());
    }

    @Override
    public void setLimitAdTracking(boolean limitAdTracking) {
        super.setLimitAdTracking(limitAdTracking);
        mStorage.putBoolean(KEY_LIMIT_AD_TRACKING, isLimitAdTracking());
    }

    @Override
    public void setUserInfo(User userInfo) {
        super.setUserInfo(userInfo);
        // A null user writes a null string, which SharedPreferences treats as removing the key, so
        // the constructor later finds nothing to restore.
        mStorage.putString(KEY_USER_INFO, userInfo != null ? new Gson().toJson(userInfo) : null);
    }

    public void setClientInfo(ClientInfo clientInfo) {
        mClientInfo = clientInfo;
        mStorage.putString(KEY_CLIENT_INFO, clientInfo != null ? new Gson().toJson(clientInfo) : null);
    }

    public static void createInstance(Context context) {
        // Each call replaces the singleton with a new Session re-read from storage.
        mInstance = new Session(context);
    }

    public static Session getInstance() {
        return mInstance;
    }

    public void saveAuthorization(String email, String password) {
        mStorage.putString(Keys.EMAIL, email);
        mStorage.putString(Keys.PASSWORD, password);
        // Clearing the tutorial flag on each new login makes isTutorialLearned false until
        // setTutorialLearned runs again.
        mStorage.remove(Keys.TUTORIAL_LEARNED);
    }

    public void saveNewEmail(String email) {
        mStorage.putString(Keys.EMAIL, email);
        // apply change to model object, no new request is needed
        User userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setEmail(email);
            setUserInfo(userInfo);
        }
    }

    public void saveNewPassword(String password) {
        mStorage.putString(Keys.PASSWORD, password);
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }

    @Nullable
    public String getUserId() {
        User userInfo = getUserInfo();
        return userInfo != null ? userInfo.getId() : null;
    }

    public String getEmail() {
        return mStorage.getString(Keys.EMAIL);
    }

    public String getPassword() {
        return mStorage.getString(Keys.PASSWORD);
    }

    /**
     * Login is judged only by a stored email, not by user info, so it stays true across restarts
     * until clearSession removes the email.
     */
    public boolean isLoggedIn() {
        return mStorage.contains(Keys.EMAIL);
    }

    public boolean isTutorialLearned() {
        return mStorage.getBoolean(Keys.TUTORIAL_LEARNED, false);
    }

    public void setTutorialLearned() {
        mStorage.putBoolean(Keys.TUTORIAL_LEARNED, true);
    }

    public boolean shouldShowRate() {
        return ! mStorage.getBoolean(Keys.RATE_DONT_SHOW_AGAIN, false);
    }

    public void setDontShowRateAgain() {
        mStorage.putBoolean(Keys.RATE_DONT_SHOW_AGAIN, true);
    }

    @Override
    public void clearSession() {
        // Marks the user logged out, empties the application cookie store and the API client's
        // cookies, clears the user info, and finally removes the stored credentials and tutorial
        // flag.
        UserSessionState.setUserState(UserState.LoggedOut);
        CyteroApplication.getInstance().getCookieManager().getCookieStore().removeAll();  // clear cookies
        UserData.getInstance(CyteroApplication.getInstance()).setCookies(new HashSet<String>());  // and the API client's
        setUserInfo(null);

        mStorage.remove(Keys.EMAIL, Keys.PASSWORD, Keys.PASSWORD, Keys.TUTORIAL_LEARNED);
    }



}
