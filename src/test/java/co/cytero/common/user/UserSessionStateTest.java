package co.cytero.common.user;

import static org.junit.Assert.assertEquals;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

public class UserSessionStateTest {

    /**
     * The history repository clears history only on a log-out that follows a log-in, so each
     * change must carry the state before it.
     */
    @Test
    public void changesCarryThePreviousState() {
        UserSessionState.setUserState(UserState.LoggedIn);
        TestObserver<UserSessionState.UserStateChange> observer = UserSessionState.onUserStateChanged().test();
        UserSessionState.setUserState(UserState.LoggedOut);

        observer.assertValueCount(2);
        assertEquals(UserState.LoggedIn, observer.values().get(0).getCurrentUserState());
        assertEquals(UserState.LoggedOut, observer.values().get(1).getCurrentUserState());
        assertEquals(UserState.LoggedIn, observer.values().get(1).getPrevUserstate());
    }
}
