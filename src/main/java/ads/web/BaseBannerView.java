package ads.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The banner's frame: it shows the loaded ad's image, and a tap on it is a click. */
public class BaseBannerView extends FrameLayout {
    public BaseBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseBannerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /** Replaces what is shown; the impression is counted once the view is on screen. */
    public final void showAd(BannerAdControl control) {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AdImageLoader.with(getContext()).load(control.adInfo.imageUrl).into(image);
        image.setOnClickListener(v -> control.onClicked());
        post(control::onShown);
    }
}
