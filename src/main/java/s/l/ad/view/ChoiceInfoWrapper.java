/*
 * Serves AdChoiceInfo from an AdChoiceData, reading its width, height, image URL and click URL on
 * every call. AdChoiceView.setChoiceView uses it.
 */
package s.l.ad.view;

import ads.web.AdChoiceData;
import ads.web.core.AdChoiceInfo;

public final class ChoiceInfoWrapper implements AdChoiceInfo {
    public ChoiceInfoWrapper(AdChoiceData data) {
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
