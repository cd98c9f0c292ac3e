/*
 * Exposes an AdChoiceData's width, height, image URL and click URL through the AdChoiceInfo
 * interface, reading the wrapped fields on every call. AdChoiceView.attachTo uses it.
 */
package s.l.ad.view;

import ads.web.AdChoiceData;
import ads.web.core.AdChoiceInfo;

public final class ChoiceInfoAdapter implements AdChoiceInfo {
    public ChoiceInfoAdapter(AdChoiceData data) {
        this.data = data;
    }

    public final AdChoiceData data;

    @Override
    public final int getHeight() {
        return data.height;
    }

    @Override
    public final String getClickUrl() {
        return data.clickUrl;
    }

    @Override
    public final String getImageUrl() {
        return data.imageUrl;
    }

    @Override
    public final int getWidth() {
        return data.width;
    }
}
