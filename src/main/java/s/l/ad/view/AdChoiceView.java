/*
 * Shows an ad-choice icon and opens its link when tapped. bindAdChoice adds an ImageView child
 * sized through DeviceInfo.toPx and loads the image URL into it through AdImageLoader. Any click
 * on this view opens the click URL in a browser. attachTo wraps the data in ChoiceInfoAdapter,
 * binds it and adds this view to a container. setChoiceView wraps it in ChoiceInfoWrapper and
 * binds it without adding the view to any parent.
 */
package s.l.ad.view;

import ads.web.AdChoiceData;
import ads.web.core.AdChoiceInfo;
import ads.web.AdClickHandler;
import ads.web.AdImageLoader;
import ads.web.DeviceInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdChoiceView extends FrameLayout {

    public AdChoiceView(Context context) {
        this(context, null);
    }

    public AdChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Each call adds one more ImageView child; children added earlier are kept.
     */
    public final void bindAdChoice(final AdChoiceInfo adChoice) {
        ImageView adChoiceImage = new ImageView(getContext());
        int width = DeviceInfo.toPx(getContext(), adChoice.getWidth());
        int height = DeviceInfo.toPx(getContext(), adChoice.getHeight());
        addView(adChoiceImage, width, height);
        AdImageLoader.with(getContext())
                .load(adChoice.getImageUrl().replaceAll(" ", "").replaceFirst("http://", "https://"))
                .into(adChoiceImage);
        // The listener is set on this whole view, not only on the image child.
        setOnClickListener(v -> onChoiceClicked(adChoice, v));
    }

    private void onChoiceClicked(AdChoiceInfo adchoice, View choiceImage) {
        AdClickHandler.openInBrowser(getContext(), adchoice.getClickUrl());
    }

    private void setAdChoiceCallBack(AdChoiceInfo adChoice) {
        if (adChoice != null) {
            // 展现广告
            bindAdChoice(adChoice);
        }
    }

    public final void attachTo(ViewGroup adContainer, AdChoiceData adChoice) {
        if (adChoice != null) {
            // Null data leaves the view unbound and outside the container.
            setAdChoiceCallBack(new ChoiceInfoAdapter(adChoice));
            FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills the container, so the gravity only takes effect if the container's
            // size does not fill the parameters.
            choiceParams.gravity = Gravity.START | Gravity.BOTTOM;
            adContainer.addView(this, choiceParams);
        }
    }

    public void setChoiceView(AdChoiceData adChoice) {
        if (adChoice == null) {
            return;
        }
        // The caller must add this view to a layout for the icon to be seen.
        setAdChoiceCallBack(new ChoiceInfoWrapper(adChoice));
    }
}
