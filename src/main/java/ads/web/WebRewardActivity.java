/*
 * Shows an ad web page as a rewarded activity. onCreate reads the URL and the reward and media
 * details from the intent, and builds the reward title with its amount highlighted. If media
 * details are present, it then creates an AdLoader with a WebLoadCallback that holds the URL and
 * refresh count; if not, it creates an H5WebView and loads the page directly. After the page
 * finishes, a shared TimerHandler ticks every 100 ms and grows the shown reward toward its full
 * amount over durationMillis. The close button appears after a delay, and closing before the
 * reward is unlocked shows a RewardDialog. onDestroy tears down the web view, loader, dialog and
 * pending timers.
 */
package ads.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ConcurrentHashMap;

import s.l.R;

public class WebRewardActivity extends Activity implements WebEventListener, H5WebView.H5WebViewClient {
    /**
     * Wall-clock time of the last accepted open, shared by all instances; onCreate finishes any
     * new instance opened within 1000 ms of it.
     */
    public static long lastOpenTime = 0;
    public H5WebView webView;
    public ProgressBar progressBar;
    public TextView rewardAddView;
    public TextView titleView;
    /**
     * When false, handleUrl lets the web view load every URL; the page can clear this flag through
     * WebJsBridge.
     */
    public boolean overrideUrlLoading = true;
    /**
     * Seconds before the close button appears, taken from the "icon_show" extra, which defaults to
     * 5.
     */
    public int closeDelaySeconds = 0;
    public long startTimeMillis;
    /**
     * Reward progress time, raised by 100 on each tick; onCloseClicked compares it with
     * durationMillis to decide whether the reward is unlocked.
     */
    public long elapsedMillis;
    /**
     * Taken from the "prel" extra; "1" registers the web view with the Mobile Ads SDK in
     * loadWebPage, and the value is passed on to HZWWebActivity.
     */
    public String preloadType = "2";
    public RewardInfo rewardInfo;
    public MediaInfo mediaInfo;
    public RewardDialog dialog;
    /**
     * Title text with the amount highlighted, built in onCreate; when it is null, onPageFinished
     * shows "load finish" and starts no ticking.
     */
    public SpannableStringBuilder rewardText;
    public AdLoader adLoader;

    /**
     * Timer tick that adds 100 to elapsedMillis and shows amount × elapsed / duration. Example:
     * with amount 10 and duration 5000, after 20 ticks elapsed is 2000, progress is 0.4, and the
     * text becomes the unit plus "4.00". Once elapsed passes the duration, progress stays 1.0 and
     * the full amount is shown; a duration of zero shows the full amount at once.
     */
    private void updateRewardText() {
        // Late ticks return without touching any view when ActivityUtils reports the activity is
        // not alive.
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }

        elapsedMillis += 100;
        float progress = 1.0F;
        if (rewardInfo.durationMillis != 0) {
            if (elapsedMillis > rewardInfo.durationMillis) {
                if (TimerHandler.instance == null) {
                    TimerHandler.instance = new TimerHandler();
                }
                // Removing message 255, the one onPageFinished schedules, ends the ticking once
                // the reward is full.
                TimerHandler.instance.handler.removeMessages(255);
            } else {
                progress = (float) elapsedMillis / rewardInfo.durationMillis;
            }
        }

        float amount = rewardInfo.amount * progress;
        String amountText;
        try {
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
            // The pattern always gives two decimals, for example 4 becomes "4.00"; if the cast or
            // the formatting throws, String.valueOf is used instead.
            format.applyPattern("##0.00");
            amountText = format.format(amount);
        } catch (Exception e) {
            amountText = String.valueOf(amount);
        }
        rewardAddView.setText(rewardInfo.unit + amountText);
    }

    /**
     * Attaches webView (which must already be set) full-size to the container and registers this
     * activity as its client. It wires WebJsBridge via setH5Bridge and BrowserJsBridge under the
     * name "H5Ad", then loads the URL. Before loading, every "{c_local}" is replaced with the
     * device ID. With useFallbackId it is replaced with mediaInfo.localCode instead, and an empty
     * localCode leaves the placeholder unchanged.
     */
    public final void loadWebPage(String url, int refreshCount, boolean useFallbackId) {
        ViewGroup container = findViewById(R.id.net_web_container);
        webView.setBackgroundColor(Color.WHITE);
        if (container != null) {
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        webView.setCount(refreshCount);
        webView.setOnWebViewClient(this);
        webView.setH5Bridge(new WebJsBridge(this));
        webView.addJavascriptInterface(new BrowserJsBridge(this), "H5Ad");

        if (preloadType.equals("1")) {
            try {
                // Uses reflection so the code runs without the Mobile Ads SDK present; if the
                // class or method is missing, the exception is swallowed and the page loads
                // unregistered. JavaScript and third-party cookies are enabled only once the
                // method is found.
                Class<?> admobClass = Class.forName("com.google.android.gms.ads.MobileAds");
                Method registerMethod = admobClass.getDeclaredMethod("registerWebView", WebView.class);
                registerMethod.setAccessible(true);
                webView.getSettings().setJavaScriptEnabled(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                registerMethod.invoke(null, webView);
            } catch (Exception e) {
            }
        }

        if (url != null) {
            String identifier;
            if (useFallbackId) {
                if (!TextUtils.isEmpty(mediaInfo.localCode)) {
                    identifier = mediaInfo.localCode;
                } else {
                    identifier = "{c_local}";
                }
            } else {
                identifier = DeviceInfo.deviceId(this);
            }

            url = url.replace("{c_local}", identifier);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onUrlMessage(String msg) {}

    @Override
    public void onPageStarted(String url) {}

    /**
     * Shows the reward title once a page loads. When the reward is positive, it also shows the
     * unit plus "0.00" and starts the shared TimerHandler, which calls updateRewardText every 100
     * ms.
     */
    @Override
    public void onPageFinished() {
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }

        if (rewardText != null) {
            titleView.setText(rewardText);
            boolean showReward = rewardInfo != null && rewardInfo.amount > 0.0F;
            if (!showReward) {
                return;
            }

            String amountText;
            try {
                DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
                format.applyPattern("##0.00");
                amountText = format.format(0.0F);
            } catch (Exception e) {
                amountText = String.valueOf(0.0F);
            }
            rewardAddView.setText(rewardInfo.unit + amountText);

            if (TimerHandler.instance == null) {
                TimerHandler.instance = new TimerHandler();
            }
            TimerHandler timer = TimerHandler.instance;
            timer.task = this::updateRewardText;
            timer.intervalMillis = 100;
            // Clearing message 255 before sending it means a second page finish does not start a
            // second tick chain.
            timer.handler.removeMessages(255);
            timer.handler.sendEmptyMessageDelayed(255, 100);
        } else {
            titleView.setText("load finish");
        }
    }

    /**
     * Finds the reward, progress and title views, then schedules showCloseButton after
     * closeDelaySeconds; for example, 5 shows it 5000 ms from now. The reward container is shown
     * only for a positive amount, and INVISIBLE keeps its layout space.
     */
    public final void initViews() {
        rewardAddView = findViewById(R.id.tv_web_reward_add);
        progressBar = findViewById(R.id.net_web_bar);
        titleView = findViewById(R.id.tv_web_title);
        long delayMillis = closeDelaySeconds * 1000L;
        ThreadUtils.init();
        // Posting with this activity as the token lets onDestroy cancel the pending call.
        ThreadUtils.handler.postAtTime(this::showCloseButton, this, SystemClock.uptimeMillis() + delayMillis);
        findViewById(R.id.btn_web_close).setOnClickListener(this::onCloseClicked);
        boolean showReward = rewardInfo != null && rewardInfo.amount > 0.0F;
        if (showReward) {
            findViewById(R.id.tv_web_reward_add_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_web_reward_add_container).setVisibility(View.INVISIBLE);
        }

        titleView.setText("loading...");
    }

    @Override
    public void onAdClosed() {}

    public final boolean handleUrl(String url) {
        if (!overrideUrlLoading) {
            return false;
        } else if (url.contains("js://close")) {
            finish();
            return true;
        } else if (url.startsWith("http") && !url.endsWith("apk")) {
            return false;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                startActivitySafely(this, intent);
            } catch (Exception e) {
            }
            return true;
        }
    }

    @Override
    public void onDataReceived(ConcurrentHashMap data) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second open within 1000 ms of the last one finishes at once; for example, opens at t
        // and at t+400 ms close the second.
        if (lastOpenTime > 0 && System.currentTimeMillis() - lastOpenTime < 1000) {
            finish();
        } else {
            lastOpenTime = System.currentTimeMillis();
            int refreshCount = 0;
            String url = null;
            if (getIntent() != null) {
                preloadType = getIntent().getStringExtra("prel");
                url = getIntent().getStringExtra("url");
                closeDelaySeconds = getIntent().getIntExtra("icon_show", 5);
                refreshCount = getIntent().getIntExtra("request_count", 0);
                rewardInfo = getIntent().getParcelableExtra("reward_info");
                mediaInfo = getIntent().getParcelableExtra("media_info");
            }

            // Without a URL there is nothing to show, so the activity finishes before it inflates
            // the layout.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }

            setContentView(R.layout.net_web_activity);
            String template;
            if (rewardInfo != null && (template = rewardInfo.template) != null) {
                String prefix;
                // The amount is formatted with the default NumberFormat, so in a US locale unit
                // "$" and 1.5 give "$1.5". This prefix replaces "{cash}", and the first occurrence
                // of the prefix in the result is colored #FFF400.
                if (template.contains("{cash}")) {
                    float rewardFloat = rewardInfo.amount;
                    String amountText;
                    try {
                        amountText = ((DecimalFormat) NumberFormat.getInstance()).format(rewardFloat);
                    } catch (Exception e) {
                        amountText = String.valueOf(rewardFloat);
                    }
                    prefix = rewardInfo.unit + amountText;
                    template = rewardInfo.template.replace("{cash}", prefix);
                    int highlightColor = Color.parseColor("#FFF400");
                    // highlight the inserted amount in the text
                    String[] highlights = {prefix};
                    SpannableStringBuilder spannable;
                    if (template != null) {
                        spannable = new SpannableStringBuilder(template);
                        int end = 0;
                        // The loop covers a single highlight; end carries forward so that any
                        // later part would be searched after the previous one.
                        for (int index = 0; index < 1; index++) {
                            String part = highlights[index];
                            int start = template.indexOf(part, end);
                            end = part.length() + start;
                            spannable.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        spannable = new SpannableStringBuilder(template);
                    }
                    rewardText = spannable;
                } else {
                    rewardText = new SpannableStringBuilder(rewardInfo.template);
                }
            }

            initViews();
            // With a placementId, the page is not loaded here; the URL and refresh count go to the
            // WebLoadCallback given to the AdLoader, and the start time is recorded.
            if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.placementId)) {
                startTimeMillis = System.currentTimeMillis();
                adLoader = new AdLoader(
                        this,
                        mediaInfo.placementId,
                        mediaInfo.appId,
                        mediaInfo.appKey,
                        mediaInfo.slotId,
                        mediaInfo.position,
                        mediaInfo.localCode,
                        mediaInfo.extra,
                        new WebLoadCallback(this, url, refreshCount));

                try {
                    Field aField = AdLoader.class.getDeclaredField("a");
                    aField.setAccessible(true);
                    aField.get(adLoader);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Without ad media, the page loads at once with the device ID in place of
                // "{c_local}".
                webView = new H5WebView(this);
                loadWebPage(url, refreshCount, false);
            }
        }
    }

    /**
     * Detaches and destroys the web view before clearing the reference, releases adLoader.a, and
     * dismisses any dialog. It then stops the reward tick (message 255) and drops every callback
     * posted with this activity as its token, including a pending showCloseButton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (adLoader != null) {
            adLoader.a.release();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (TimerHandler.instance == null) {
            TimerHandler.instance = new TimerHandler();
        }
        TimerHandler.instance.handler.removeMessages(255);
        ThreadUtils.init();
        ThreadUtils.handler.removeCallbacksAndMessages(this);
    }

    /**
     * Back moves through web history while it can. Otherwise the back key is consumed and does
     * nothing, so only the close button leaves the page. Other keys get the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts the package's launch activity, returning false when the package has none or starting
     * it throws.
     */
    public final boolean launchApp(String packageName) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                startActivitySafely(this, launchIntent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Finishes at once when there is no positive reward or when elapsedMillis has reached
     * durationMillis. Otherwise it shows a RewardDialog whose close finishes the activity.
     * Example: with a duration of 5000, closing after 3000 ms of ticks shows the dialog.
     */
    private void onCloseClicked(View v) {
        onAdClosed();
        boolean unlocked = rewardInfo != null && rewardInfo.amount > 0.0F && elapsedMillis >= rewardInfo.durationMillis;
        boolean shouldReward = rewardInfo != null && rewardInfo.amount > 0.0F;
        if (!unlocked && shouldReward) {
            dialog = new RewardDialog(this);
            if (rewardInfo != null && rewardInfo.amount > 0.0F) {
                float amount = rewardInfo.amount;
                String amountText;
                try {
                    amountText = ((DecimalFormat) NumberFormat.getInstance()).format(amount);
                } catch (Exception e) {
                    amountText = String.valueOf(amount);
                }
                String amountStr = rewardInfo.unit + amountText;
                SpannableStringBuilder dialogText;
                // When a reward is still pending, dialogText must be non-null, because contains is
                // called on it; "{cash}" becomes the unit plus the amount, highlighted like the
                // title.
                if (rewardInfo.dialogText.contains("{cash}")) {
                    String finalText = rewardInfo.dialogText.replace("{cash}", amountStr);
                    int color = Color.parseColor("#FFF400");
                    String[] highlights = {amountStr};
                    if (finalText != null) {
                        dialogText = new SpannableStringBuilder(finalText);
                        int end = 0;
                        for (int index = 0; index < 1; index++) {
                            String part = highlights[index];
                            int start = finalText.indexOf(part, end);
                            end = part.length() + start;
                            dialogText.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        dialogText = new SpannableStringBuilder(finalText);
                    }
                } else {
                    dialogText = new SpannableStringBuilder(rewardInfo.dialogText);
                }

                dialog.setContent(rewardInfo.imageUrl, rewardInfo.iconUrl, dialogText, amountStr);
            }

            dialog.onClose = this::finish;
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Runs closeDelaySeconds after initViews, unless onDestroy has removed it first.
     */
    private void showCloseButton() {
        findViewById(R.id.btn_web_close).setVisibility(View.VISIBLE);
    }

    /**
     * Logs the call, skips a null intent, and otherwise starts it from the given context, just as
     * WebJsBridge does.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}
