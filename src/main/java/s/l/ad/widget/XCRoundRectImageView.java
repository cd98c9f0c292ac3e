/*
 * Draws BitmapDrawable content with rounded corners. On each draw toRoundBitmap makes a new bitmap
 * the size of the source and paints an opaque rounded rectangle with an 80px radius. It then draws
 * the source over it in SRC_IN mode, so only pixels inside the shape remain. onDraw scales that
 * result to the view's size. Other drawables go through ImageView's normal drawing. Exceptions are
 * printed: toRoundBitmap then returns its input, and onDraw draws nothing for that frame.
 */
package s.l.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {
    /**
     * Shared by both methods: toRoundBitmap sets antialiasing, colour and a transfer mode on it,
     * and onDraw resets it before use.
     */
    public Paint paint;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    /**
     * The radius is in source-bitmap pixels, so the corners seen on screen scale with the image: a
     * 400x200 bitmap drawn into a 200x100 view shows 40px corners.
     */
    public final Bitmap toRoundBitmap(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float roundPx;
            float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
            left = 0;
            top = 0;
            right = width;
            bottom = height;
            roundPx = 80;//圆角大小设置
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = height;

            Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);

            Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
            Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
            RectF rectF = new RectF(dst);
            paint.setAntiAlias(true);
            // Fills the new bitmap with fully transparent pixels, so everything outside the
            // rounded rectangle stays clear.
            canvas.drawARGB(0, 0, 0, 0);
            // The colour is fully opaque, so SRC_IN keeps source pixels at their own alpha; the
            // colour's RGB is replaced by the source.
            paint.setColor(0xff424242);
            // Clears a SRC_IN left by an earlier call, under which the rectangle would paint nothing.
            paint.setXfermode(null);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the rounded rectangle already has alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception returns the original bitmap unrounded.
        return bitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (drawable != null) {
            try {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // A new rounded bitmap is allocated on every draw.
                    bitmap = toRoundBitmap(bitmap);
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The result is scaled to the full view bounds, so scaleType and padding do
                    // not apply.
                    Rect dst = new Rect(0, 0, getWidth(), getHeight());
                    // Reset clears the SRC_IN mode left by toRoundBitmap, which would otherwise be
                    // applied against the view canvas's existing content.
                    paint.reset();
                    canvas.drawBitmap(bitmap, src, dst, paint);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips super.onDraw, so nothing from this view is drawn in that
                // frame.
                return;
            }
        }
        // Reached for a null drawable or one that is not a BitmapDrawable.
        super.onDraw(canvas);
    }
}
