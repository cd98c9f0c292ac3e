package ads.web;

public final class AdModelListener implements LoaderHost.Callback<AdInfo> {
   public AdModelListener(BannerAdControl control) {

      this.config = control;
   }
   public final BannerAdControl config;

   @Override
   public void onLoaded(AdInfo result) {
      config.onLoaded(result);
   }

   @Override
   public void onFailed(int code, String msg) {
      config.notifyError(code, msg);
   }
}
