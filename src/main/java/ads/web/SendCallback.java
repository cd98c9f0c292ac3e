/*
 * Ignores both responses and failures, so report sends are fire-and-forget.
 */
package ads.web;

public final class SendCallback implements HttpRequest.ResponseCallback {
   @Override
   public final void onResponse(String result) {
   }

   @Override
   public final void onFailure(int code, Throwable error) {
   }
}
