/*
 * A white vertical card. bind() fills it with a 64 dp rounded icon, the title, the description and
 * an action button, and taps on the card or the button go to the same listener.
 */
package ads.web;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import s.l.ad.widget.XCRoundRectImageView;

/** The companion card of a video's landing area: icon, title, description and action. */
public final class CompanionImageView extends LinearLayout {
    public TextView actionView;

    public CompanionImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Each call appends another set of views; nothing is removed first.
     */
    public void bind(CompanionAdData companion, View.OnClickListener listener) {
        // Converts 64 dp to pixels; for example, at density 2.0 this is 128 px.
        int size = DeviceInfo.toPx(getContext(), 64);
        XCRoundRectImageView icon = new XCRoundRectImageView(getContext());
        addView(icon, new LayoutParams(size, size));
        AdImageLoader.with(getContext()).load(companion.iconUrl).into(icon);
        addView(ImageBannerView.text(getContext(), companion.title, Color.BLACK));
        addView(ImageBannerView.text(getContext(), companion.description, Color.DKGRAY));
        actionView = ImageBannerView.action(getContext());
        addView(actionView);
        setOnClickListener(listener);
        actionView.setOnClickListener(listener);
    }
}
