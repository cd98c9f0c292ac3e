/*
 * Relays loader callbacks to its BannerAdControl: a loaded AdInfo goes to onLoaded, and a
 * failure's code and message go to notifyError.
 */
package ads.web;

public final class AdModelListener implements LoaderHost.Callback<AdInfo> {
   public AdModelListener(BannerAdControl control) {

      this.control = control;
   }
   public final BannerAdControl control;

   @Override
   public void onLoaded(AdInfo result) {
      control.onLoaded(result);
   }

   @Override
   public void onFailed(int code, String msg) {
      control.notifyError(code, msg);
   }
}
