/*
 * Shows a loading overlay as a separate full-screen translucent window. The first show builds the
 * window: contentView sits in a dark, optionally rounded box, and the whole FrameLayout is added
 * through the WindowManager. Later show calls only make it visible again. hide keeps the window
 * but sets it GONE. dismiss removes the window and clears rootView, so the next show builds a new
 * one. centered and cornered are read only while building; cancelable and cancelOnTouchOutside are
 * read when each event arrives.
 */
package ads.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A loading overlay in its own window over the activity: an icon and a line of text. */
public final class LoadingAdView {
    /**
     * A vertical, centered stack with the icon above white text.
     */
    public static final class ContentView extends LinearLayout {
        public final ImageView icon;
        public final TextView text;

        public ContentView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            addView(icon);
            addView(text);
        }

        public void setIconRes(int resId) {
            icon.setImageResource(resId);
        }

        public void setText(String message) {
            text.setText(message);
        }
    }

    public final Context context;
    public final ContentView contentView;
    /**
     * Null before the first show and after dismiss; this tells show whether a window already
     * exists.
     */
    public FrameLayout rootView;
    public boolean cancelable = true;
    public boolean cancelOnTouchOutside = true;
    public boolean centered = true;
    public boolean cornered = true;

    public LoadingAdView(Activity activity) {
        context = activity;
        contentView = new ContentView(activity);
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(FrameLayout.VISIBLE);
            return;
        }
        // Padding is 16dp and the corner radius 8dp, converted by DeviceInfo.toPx. The fill is
        // black with alpha 0xCC, that is 204 of 255.
        int padding = DeviceInfo.toPx(context, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(cornered ? DeviceInfo.toPx(context, 8) : 0);
        contentView.setBackground(background);
        contentView.setPadding(padding, padding, padding, padding);
        rootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back closes the overlay only when cancelable is set. Every other key goes
                // through normal dispatch. Flags of 0 leave the window focusable, so it receives
                // keys.
                if (cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // Any click that reaches the root closes the overlay when cancelOnTouchOutside is set.
        rootView.setOnClickListener(v -> {
            if (cancelOnTouchOutside) {
                dismiss();
            }
        });
        rootView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                centered ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // This is a TYPE_APPLICATION window, so context must be the Activity passed to the
        // constructor.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(rootView, params);
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(FrameLayout.GONE);
        }
    }

    /**
     * removeViewImmediate detaches the window synchronously. Clearing rootView makes a second
     * dismiss do nothing and makes the next show rebuild.
     */
    public void dismiss() {
        if (rootView != null) {
            rootView.removeAllViews();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(rootView);
            rootView = null;
        }
    }
}
