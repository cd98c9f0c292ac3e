package ads.web.core;

import android.content.Context;
import android.view.TextureView;

/** The surface a video plays on. */
public final class VideoTextureView extends TextureView {
    public VideoTextureView(Context context) {
        super(context);
    }
}
