/*
 * Builds the dialog layout once in the constructor: a 120dp image, a 48dp round icon, white text,
 * a yellow 24sp amount and a grey Leave button. setContent loads both images through AdImageLoader
 * and sets the two texts. show and dismiss pass through to the Dialog.
 */
package ads.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import s.l.ad.view.CircleImageView;

/** Asks a user who closes before the reward time whether to leave without the reward. */
public final class RewardDialog {
    public final Activity activity;
    public final Dialog dialog;
    public final ImageView image;
    public final CircleImageView icon;
    public final TextView text;
    public final TextView amount;
    /**
     * Run only by the Leave button; when null, Leave just closes the dialog.
     */
    public Runnable onClose;

    public RewardDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF303030);
        int padding = DeviceInfo.toPx(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        image = new ImageView(activity);
        layout.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.toPx(activity, 120));
        icon = new CircleImageView(activity);
        layout.addView(icon, DeviceInfo.toPx(activity, 48), DeviceInfo.toPx(activity, 48));
        text = ImageBannerView.text(activity, null, Color.WHITE);
        layout.addView(text);
        amount = ImageBannerView.text(activity, null, 0xFFFFF400);
        amount.setTextSize(24);
        layout.addView(amount);
        TextView leave = ImageBannerView.text(activity, "Leave", Color.WHITE);
        leave.setBackgroundColor(0xFF757575);
        leave.setPadding(padding, padding / 2, padding, padding / 2);
        // The dialog is dismissed before onClose runs, so the callback already sees it closed.
        leave.setOnClickListener(v -> {
            dismiss();
            if (onClose != null) {
                onClose.run();
            }
        });
        layout.addView(leave);
        dialog.setContentView(layout);
        // Touching outside closes the dialog without running onClose.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setContent(String imageUrl, String iconUrl, CharSequence text, String amount) {
        AdImageLoader.with(activity).load(imageUrl).into(image);
        AdImageLoader.with(activity).load(iconUrl).into(icon);
        this.text.setText(text);
        this.amount.setText(amount);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
