/*
 * Clips its drawable to a rounded rectangle. onDraw draws the drawable into an offscreen layer,
 * stretched to the view's bounds. It then composites a cached mask bitmap holding an opaque
 * rounded rectangle over the layer in DST_IN mode, so only the pixels under the mask are kept. The
 * border width read from XML sets the mask's inset from the edges. A null drawable or a
 * NinePatchDrawable makes the view draw nothing.
 */
package s.l.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import s.l.R;

/**
 * 圆角图片（不支持九宫格）
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderColor = ta.getColor(R.styleable.CircleImageView_border_color, borderColor);
        // The width defaults to 1 pixel when the attribute is absent; getDimensionPixelOffset
        // truncates fractional sizes.
        borderWidth = ta.getDimensionPixelOffset(R.styleable.CircleImageView_border_width, 1);
        ta.recycle();

        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        maskPaint.setAntiAlias(true);
        // DST_IN keeps the layer's pixels only where the mask has alpha, scaled by that alpha;
        // filtering is off because the mask is drawn at 1:1 size.
        maskPaint.setXfermode(DST_IN_XFERMODE);
    }

    /**
     * Field initializers run before the constructor body, so this value is already set when
     * getColor falls back to it.
     */
    public int borderColor = Color.parseColor("#f2f2f2");
    public int borderWidth;
    public Paint maskPaint;
    public Bitmap maskBitmap;

    public static final PorterDuffXfermode DST_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof NinePatchDrawable) {
            return;
        }

        final int width = getWidth();
        final int height = getHeight();
        // The offscreen layer makes DST_IN act only on this drawable and not on whatever lies
        // behind the view; restoreToCount then composites the layer back.
        int index = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // The drawable is stretched to the full view, so scaleType does not affect the result.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        // The mask is built at the view's size and reused on later draws until that size changes.
        if (maskBitmap == null || maskBitmap.isRecycled() || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas temp = new Canvas(mask);
            Paint paint = new Paint();

            // borderWidth 5 gives an inset of 2; the default of 1 gives -2, and 3 gives 0, both
            // clamped to 1.
            int inset = borderWidth - 3;
            if (inset <= 0) {
                inset = 1;
            }
            RectF rectF = new RectF(inset, inset, width - inset, height - inset);
            float density = getResources().getDisplayMetrics().density;
            // The corner radius is 10dp rounded up by half a pixel, so density 2 gives 20.5px; the
            // default paint is opaque black, and only its alpha matters to DST_IN.
            temp.drawRoundRect(rectF, 10 * density + 0.5f, 10 * density + 0.5f, paint);

            maskBitmap = mask;
        }
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.restoreToCount(index);
    }
}
