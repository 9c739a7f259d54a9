/*
 * Keeps the TV app's login state: cookies in a private SharedPreferences file, the signed-in email
 * through Prefs. onAuthCheckResponse sets or clears that email, and isLoggedIn needs both it and
 * cookies.
 */
package co.cytero.tvapp.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import co.cytero.common.user.UserSessionState;
import co.cytero.common.user.UserState;
import co.cytero.common.utils.Prefs;
import co.cytero.tvapp.api.CheckSecondScreenResponse;
import co.cytero.videoapp.CyteroApplication;

import java.util.HashSet;

public class UserData {
    private static final String APP_SHARED_PREFS = "com.cytero.tvapp";
    private SharedPreferences appSharedPrefs;

    public static UserData instance;
    private String KEY_COOKIES = "cookies";

    private UserData(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, 0);
    }

    /**
     * Lazily creates the one instance; later calls ignore their Context.
     */
    public static UserData getInstance(Context context) {
        if (instance == null) instance = new UserData( context );
        return instance;
    }

    /**
     * Returns the stored set itself, which SharedPreferences does not allow to be changed in
     * place; write a new set through setCookies.
     */
    public HashSet<String> getCookies() {
        return (HashSet<String>) appSharedPrefs.getStringSet( KEY_COOKIES, new HashSet<String>() );
    }

    public void setCookies(HashSet<String> cookiesSet) {
        appSharedPrefs.edit().putStringSet( KEY_COOKIES, cookiesSet ).apply();
    }

    public boolean hasCookies() {
        return !getCookies().isEmpty() || CyteroApplication.getInstance().hasCookies();
    }

    public boolean isLoggedIn() {
        return hasCookies() && Prefs.INSTANCE.get( Prefs.Keys.TvLoggedInAsEmail, null) != null;
    }

    /**
     * A null, unsuccessful or user-less response saves a null email and sets LoggedOut; only a
     * non-null email from a successful response sets LoggedIn.
     */
    public static void onAuthCheckResponse(@Nullable CheckSecondScreenResponse res) {
        boolean loggedIn = res!=null && res.getSuccess();
        String email = null;
        if(loggedIn && res.getUser()!=null){
            email = res.getUser().getEmail();
        }
        Prefs.INSTANCE.save( Prefs.Keys.TvLoggedInAsEmail, email);
        UserSessionState.setUserState( email != null ? UserState.LoggedIn : UserState.LoggedOut);
    }
}
