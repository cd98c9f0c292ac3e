/*
 * Texts and icon URL of a video's companion card.
 */
package ads.web;

public final class CompanionAdData {
    public String title;
    public String description;
    public String iconUrl;
}
