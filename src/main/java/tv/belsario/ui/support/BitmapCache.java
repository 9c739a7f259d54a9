package tv.belsario.ui.support;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide LRU cache of bitmaps, limited to about a tenth of the VM heap.
 */
public class BitmapCache {

    private static BitmapCache INSTANCE;
    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Get the default amount of memory available
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // (Going to use a tenth of the value as the max amount of memory to hold in the cache)
        final int cacheSize = maxMemory / 10;

        // Create a new cache with the set max size
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // Use the size of the bitmap in kilobytes to track memory consumption
            protected int sizeInKb(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same unit as cacheSize or eviction happens at the wrong point.
                return sizeInKb(key, value);
            }
        };
    }

    public static BitmapCache getInstance() {
        if (INSTANCE == null) {
            // Only allow the first call to getInstance to trigger the synchronized block
            synchronized (BitmapCache.class) {
                // There might have been a context switch to another thread waiting at the synchronized point
                // or a call rendering the first null check useless
                if (INSTANCE == null) {
                    // INSTANCE is not volatile, so this double check relies on the lock alone for
                    // the first creation.
                    INSTANCE = new BitmapCache();
                }
            }
        }
        return INSTANCE;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap dropped. A null bitmap passed here reaches
        // LruCache.put, which rejects null values.
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
    }
}
