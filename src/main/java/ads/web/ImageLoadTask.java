package ads.web;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Fetches one URL into the cache, images and videos each in their own folder. */
public final class ImageLoadTask {
    public final File cache;
    public final String url;
    public final boolean image;

    public ImageLoadTask(File cache, String url, boolean image) {
        this.cache = cache;
        this.url = url;
        this.image = image;
    }

    /** The cached file for the URL; it keeps the URL's extension. */
    public final File buildCacheFile(Context context) {
        String path = Uri.parse(url).getLastPathSegment();
        String extension = path != null && path.contains(".") ? path.substring(path.lastIndexOf('.')) : "";
        return new File(new File(cache, image ? "image" : "video"), Integer.toHexString(url.hashCode()) + extension);
    }

    /** Fetches the URL unless it is cached already; on this thread. */
    public final File load(Context context) throws Exception {
        File file = buildCacheFile(context);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(HttpRequest.readAll(new URL(url).openStream()));
            }
            part.renameTo(file);
        }
        return file;
    }
}
