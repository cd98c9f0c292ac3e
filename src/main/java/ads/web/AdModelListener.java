package ads.web;

public final class AdModelListener implements LoaderHost.Callback<AdInfo> {
   public AdModelListener(BannerAdControl control) {

      this.config = control;
   }
   public final BannerAdControl config;

}
