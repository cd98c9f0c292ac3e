/*
 * An AdActionCallback that ignores every failure and action, for callers that need a listener but
 * no response.
 */
package ads.web;

public final class NoOpListener implements AdActionCallback {
    @Override
    public final void onFailure() {
    }

    @Override
    public final void onAction(String action, boolean allowed) {
    }
}
