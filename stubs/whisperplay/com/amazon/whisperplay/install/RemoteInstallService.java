// Stand-in for Amazon WhisperPlay (com.amazon.whisperplay.install.RemoteInstallService): a Fire TV's install
// service, as a test adds one to InstallDiscoveryController. installByASIN records the ASIN and succeeds.
package com.amazon.whisperplay.install;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class RemoteInstallService {

    /** Told when a future is done. */
    public interface FutureListener<T> {
        void futureIsNow(Future<T> future);
    }

    /** A future whose listener is told when it is done. */
    public static class AsyncFuture<T> extends CompletableFuture<T> {
        public void getAsync(FutureListener<T> listener) {
            whenComplete((value, error) -> listener.futureIsNow(this));
        }
    }

    private final String mName;
    private final List<String> mInstalled = Collections.synchronizedList(new ArrayList<String>());

    public RemoteInstallService(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Completes at once and never fails, unlike a real install on a Fire TV.
     */
    public AsyncFuture<Void> installByASIN(String asin) {
        mInstalled.add(asin);
        AsyncFuture<Void> future = new AsyncFuture<>();
        future.complete(null);
        return future;
    }

    /** Stand-in: the ASINs installed so far. */
    public List<String> getInstalledAsins() {
        return mInstalled;
    }
}
