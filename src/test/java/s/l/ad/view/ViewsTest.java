/*
 * Robolectric tests that draw custom views into real pixels under native graphics. The ad-choice
 * badge must attach only once it is given data, size its image by screen density and open its link
 * on click. The circle and rounded-rectangle image views must leave their corners transparent
 * while their centres show the image.
 */
package s.l.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.web.AdChoiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import s.l.R;
import s.l.ad.widget.XCRoundRectImageView;

/** Drawn with Android's own graphics, so that pixels can be read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void adChoiceBadgeHasItsSizeAndOpensItsLink() {
        FrameLayout container = new FrameLayout(activity);
        AdChoiceView view = new AdChoiceView(activity);
        // With null data, attachTo adds nothing to the container.
        view.attachTo(container, null);
        assertEquals(0, container.getChildCount());
        AdChoiceData data = new AdChoiceData();
        data.width = 20;
        data.height = 12;
        data.imageUrl = "http://127.0.0.1/choice .png";
        data.clickUrl = "https://example.org/why-this-ad";
        view.attachTo(container, data);
        assertEquals(view, container.getChildAt(0));
        float density = activity.getResources().getDisplayMetrics().density;
        ImageView badge = (ImageView) view.getChildAt(0);
        // Sizes are dp turned into pixels and rounded by adding 0.5 before the cast; at density
        // 1.5, for example, 20 gives 30.5, cast to 30.
        assertEquals((int) (20 * density + 0.5f), badge.getLayoutParams().width);
        assertEquals((int) (12 * density + 0.5f), badge.getLayoutParams().height);
        // A click on the badge view starts a view intent for its click link.
        view.performClick();
        assertEquals("https://example.org/why-this-ad", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Measures and lays out the view at exactly 100 by 100 pixels and draws it into a new ARGB
     * bitmap, so that single pixels can be read back.
     */
    static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void roundedViewsCutTheirCorners() {
        CircleImageView circle = new CircleImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border_color, "#ff0000").addAttribute(R.attr.border_width, "6px").build());
        // Both the border colour and the 6px width are read from the attribute set given to the
        // constructor.
        assertEquals(Color.RED, circle.borderColor);
        assertEquals(6, circle.borderWidth);
        circle.setImageDrawable(new ColorDrawable(Color.BLUE));
        Bitmap drawn = draw(circle);
        // The corner pixel is fully transparent, which shows the circle clip, while the centre
        // keeps the drawable's blue.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(Color.BLUE, drawn.getPixel(50, 50));

        // A 200 by 200 red bitmap is drawn into the 100 by 100 view.
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        XCRoundRectImageView round = new XCRoundRectImageView(activity);
        round.setImageDrawable(new BitmapDrawable(activity.getResources(), red));
        drawn = draw(round);
        // Pixel (1,1) lies in a rounded corner and is transparent, but (99,50), in the middle of
        // the right edge, is still red, so the sides are not trimmed.
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertTrue(drawn.getPixel(99, 50) == Color.RED);
    }
}
