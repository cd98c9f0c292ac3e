package ads.web;

public final class NoOpListener implements AdActionCallback {
    @Override
    public final void onClose() {
    }

    @Override
    public final void onResult(String action, boolean allowed) {
    }
}
