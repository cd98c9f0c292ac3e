/*
 * A builder-style image loader. with() makes one and load() stores the URL. into() starts a
 * background task that fetches the file through ImageLoadTask into the SDK cache, decodes it and
 * posts the bitmap to the view.
 */
package ads.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

/** Fetches an image through the cache in the background and shows it in a view. */
public final class AdImageLoader {
    public final Context context;
    public String url;

    public AdImageLoader(Context context) {
        this.context = context;
    }

    public static AdImageLoader with(Context context) {
        return new AdImageLoader(context);
    }

    public AdImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        String url = this.url;
        // A null or empty URL leaves the view untouched, and no task is started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoadTask task = new ImageLoadTask(AdSdkInstance.get(context).cache, url, true);
        ThreadUtils.execute(() -> {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(task.load(context).getPath());
                // A file that does not decode gives null, so the view keeps what it showed;
                // exceptions are only logged.
                if (bitmap != null) {
                    ThreadUtils.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                SdkLogger.logInfo("image failed: " + url + ", " + e);
            }
        });
    }
}
