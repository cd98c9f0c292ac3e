/*
 * Exposes an ad-choice badge's width, height, image address and link.
 */
package ads.web.core;

public interface AdChoiceInfo {
    int getWidth();

    int getHeight();

    String getImageUrl();

    String getClickUrl();
}
