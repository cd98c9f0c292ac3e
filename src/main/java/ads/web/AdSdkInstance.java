/*
 * A lazy process-wide singleton that holds the directory for fetched files.
 */
package ads.web;

import android.content.Context;

import java.io.File;

/** The SDK's files: cache is where fetched images and videos are kept. */
public final class AdSdkInstance {
    public static volatile AdSdkInstance instance;
    public final File cache;

    public AdSdkInstance(Context context) {
        // Built from the application context, so the directory does not depend on which context
        // called get first.
        cache = new File(context.getApplicationContext().getCacheDir(), "hzw_ads");
    }

    public static AdSdkInstance get(Context context) {
        // Double-checked locking on the volatile field creates a single instance even when threads
        // race.
        if (instance == null) {
            synchronized (AdSdkInstance.class) {
                if (instance == null) {
                    instance = new AdSdkInstance(context);
                }
            }
        }
        return instance;
    }
}
