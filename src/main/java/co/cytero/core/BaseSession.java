/*
 * Holds session state shared across the app: an advertising id, the limit-ad-tracking flag and the
 * current user. The user is kept in a BehaviorSubject, so new subscribers get the latest value.
 * Each constructed subclass instance replaces the static base instance.
 */
package co.cytero.core;

import android.support.annotation.Nullable;

import co.cytero.core.api.model.User;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseSession {

    private static BaseSession mBaseInstance;

    private String mGAID;
    private boolean mLimitAdTracking;
    private BehaviorSubject<User> mUserSubject = BehaviorSubject.create();

    /**
     * Stands in for a missing user because RxJava 2 subjects reject null items; setUserInfo pushes
     * it instead of null, and both readers turn it back into null or filter it out.
     */
    private static final AnonymousUser ANONYMOUS_USER = new AnonymousUser();

    private static final class AnonymousUser extends User {
    }
    protected BaseSession() {
        mBaseInstance = this;
    }

    public static BaseSession getBaseInstance() {
        return mBaseInstance;
    }

    public boolean isLimitAdTracking() {
        return mLimitAdTracking;
    }

    public void setLimitAdTracking(boolean mLimitAdTracking) {
        this.mLimitAdTracking = mLimitAdTracking;
    }

    public String getGAID() {
        return mGAID;
    }

    public void setGAID(String GAID) {
        this.mGAID = GAID;
    }

    public void setUserInfo(@Nullable User user) {
        mUserSubject.onNext(user == null ? ANONYMOUS_USER : user);
    }

    @Nullable
    public User getUserInfo() {
        User user = mUserSubject.getValue();
        return user == ANONYMOUS_USER ? null : user;
    }

    public Observable<User> onUserInfoChanged() {
        // Subscribers never see the anonymous marker, so clearing the user emits nothing here.
        return mUserSubject
                .filter(user -> user != ANONYMOUS_USER);
    }

    public abstract void clearSession();

}
