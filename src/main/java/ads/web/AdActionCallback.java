/*
 * Receives an ad click's outcome: the URL opened and whether a deep link took it, or failure.
 */
package ads.web;

public interface AdActionCallback {
    void onAction(String url, boolean handledOutside);

    void onFailure();
}
