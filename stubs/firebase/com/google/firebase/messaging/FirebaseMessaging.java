// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessaging): topic subscriptions kept
// in memory; each subscribe succeeds at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any name is kept; Firebase rejects malformed names.
        mTopics.add(topic);
        return Tasks.forResult(null);
    }

    /** Stand-in: the topics subscribed to. */
    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
