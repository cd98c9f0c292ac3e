/*
 * A frame that bind() fills with the ad image, the companion title at the top and an action button
 * at the bottom, all sharing one click listener. The static text() and action() builders also make
 * the texts and button of CompanionImageView.
 */
package ads.web;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import s.l.R;

/** The image of a video's landing area with its title and action button over it. */
public final class ImageBannerView extends FrameLayout {
    public TextView actionView;

    public ImageBannerView(Context context) {
        super(context);
    }

    public void bind(String imageUrl, CompanionAdData companion, View.OnClickListener listener) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AdImageLoader.with(getContext()).load(imageUrl).into(image);
        // Added after the image, so the title draws on top of it.
        addView(text(getContext(), companion.title, Color.WHITE), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        actionView = action(getContext());
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The frame and the button share one listener, so a tap on either counts the same.
        setOnClickListener(listener);
        actionView.setOnClickListener(listener);
    }

    public static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public static TextView action(Context context) {
        // The label comes from the net_video_click_btn string resource, drawn as white text on an
        // opaque blue background.
        TextView view = text(context, context.getString(R.string.net_video_click_btn), Color.WHITE);
        int padding = DeviceInfo.toPx(context, 8);
        // Horizontal padding is twice the vertical; at density 2.0, for example, this gives 32 px
        // left and right and 16 px top and bottom.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setBackgroundColor(0xFF1E88E5);
        return view;
    }
}
