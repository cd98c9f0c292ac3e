package ads.web;

/** The ad-choice badge: its size in dp, image and click URL. */
public final class AdChoiceData {
    public int width;
    public int height;
    public String imageUrl;
    public String clickUrl;
}
