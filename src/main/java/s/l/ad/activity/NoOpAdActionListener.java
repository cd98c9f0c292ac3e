/*
 * Implements AdActionCallback with empty methods, ignoring both action and failure.
 */
package s.l.ad.activity;

import ads.web.AdActionCallback;

public final class NoOpAdActionListener implements AdActionCallback {
	@Override
	public final void onFailure() {
	}

	@Override
	public final void onAction(String url, boolean handled) {
	}
}
