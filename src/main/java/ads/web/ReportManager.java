package ads.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONObject;

import s.l.BuildConfig;

public final class ReportManager {
   public static final String cipherKey = CryptoUtil.parts("HOST_FOR_ANALYSIS")[1];
   public static volatile ReportManager instance;
   public String deviceToken;
   public boolean useSavedChannel;
   public Timer timer;
   public ArrayList pendingReports;
   public Context context;
   public String appId;
   public String appChannel;
   public int sequence;
   public boolean running;
   public static final String reportHost = CryptoUtil.parts("HOST_FOR_ANALYSIS")[0];
   public static final String cipherIv = CryptoUtil.parts("HOST_FOR_ANALYSIS")[2];
   public static final String userIdPlaceholder = "{" + UUID.randomUUID().toString() + "}";
   public static final String channelPlaceholder = "{" + UUID.randomUUID().toString() + "}";
   public static final String facebookIdPlaceholder = "{" + UUID.randomUUID().toString() + "}";
   public final String buildParams(String event, HashMap extra, String userId, String useIndex) {
      if (this.context == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();
         long nowMillis = System.currentTimeMillis();
         String dateTime = "";
         try {
            Date date = new Date(nowMillis);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dateTime = format.format(date);
         } catch (Exception ex) {
         }
         appendField(buffer, dateTime);
         long dayMillis = System.currentTimeMillis();
         String day = "";
         try {
            Date date = new Date(dayMillis);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            day = format.format(date);
         } catch (Exception ex) {
         }
         appendField(buffer, day);
         appendField(buffer, String.valueOf(this.sequence));
         appendField(buffer, appChannel);
         Context context = this.context;
         int versionCode;
         synchronized(PackageLock.class) {
            try {
               versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ex) {
               ex.printStackTrace();
               versionCode = 0;
            }
         }

         appendField(buffer, String.valueOf(versionCode));
         String versionName;
         synchronized(PackageLock.class) {
            try {
               versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ex) {
               ex.printStackTrace();
               versionName = "";
            }
         }

         appendField(buffer, versionName);
         appendField(buffer, "7");
         appendField(buffer, "7");
         appendField(buffer, useSavedChannel ? userId : userIdPlaceholder);
         appendField(buffer, appId);
         appendField(buffer, deviceToken);
         appendField(buffer, DeviceInfo.deviceId(this.context));
         appendField(buffer, Build.BRAND);
         appendField(buffer, Build.MODEL);
         appendField(buffer, String.valueOf((DeviceInfo.isWifiEnabled(this.context) ? 2 : 1)));
         String network;
         try {
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo;
            if (connMgr != null && (netInfo = connMgr.getActiveNetworkInfo()) != null && netInfo.isAvailable()) {
               NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
               NetworkInfo.State state;
               if (wifiInfo != null && (state = wifiInfo.getState()) != null
                       && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                  network = "wifi";
               } else {
                  TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                  int networkType = tm != null ? tm.getNetworkType() : 0;
                  switch(networkType) {
                  case TelephonyManager.NETWORK_TYPE_GPRS:
                  case TelephonyManager.NETWORK_TYPE_EDGE:
                  case TelephonyManager.NETWORK_TYPE_CDMA:
                  case TelephonyManager.NETWORK_TYPE_1xRTT:
                  case TelephonyManager.NETWORK_TYPE_IDEN:
                     network = "2g";
                     break;
                  case TelephonyManager.NETWORK_TYPE_UMTS:
                  case TelephonyManager.NETWORK_TYPE_EVDO_0:
                  case TelephonyManager.NETWORK_TYPE_EVDO_A:
                  case TelephonyManager.NETWORK_TYPE_HSDPA:
                  case TelephonyManager.NETWORK_TYPE_HSUPA:
                  case TelephonyManager.NETWORK_TYPE_HSPA:
                  case TelephonyManager.NETWORK_TYPE_EVDO_B:
                  case TelephonyManager.NETWORK_TYPE_EHRPD:
                  case TelephonyManager.NETWORK_TYPE_HSPAP:
                     network = "3g";
                     break;
                  case TelephonyManager.NETWORK_TYPE_LTE:
                     network = "4g";
                     break;
                  default:
                     network = "mobile";
                     break;
                  }
               }
            } else {
               network = "none";
            }
         } catch (Exception ex) {
            network = "mobile";
         }

         appendField(buffer, network);
         DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
         int height = metrics.heightPixels;
         int width = metrics.widthPixels;
         String dimDescription = String.format("%sp(%s×%s)", width, width, height);
         appendField(buffer, dimDescription);
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
         String simOperator = telephonyManager != null ? telephonyManager.getSimOperatorName() : null;
         appendField(buffer, simOperator);
         appendField(buffer, "1");
         appendField(buffer, Build.VERSION.SDK);
         appendField(buffer, Build.VERSION.RELEASE);
         appendField(buffer, UUID.randomUUID().toString());
         appendField(buffer, DeviceInfo.uniqueId(this.context));
         appendField(buffer, BuildConfig.NM_SDK_NAME);
         appendField(buffer, event);
         extra.put("channel_code", useSavedChannel ? NmAdManager.getInstance().channel : channelPlaceholder);
         extra.put("package_code", this.context.getPackageName());
         extra.put("facebook_id", facebookIdPlaceholder);
         extra.put("display", Build.DISPLAY);
         JSONObject json = new JSONObject(extra);
         appendField(buffer, json.toString());
         if (useIndex != null) {
            buffer.append(useIndex);
         } else {
            buffer.append(4);
         }

         return buffer.toString();
      }
   }

   private void sendReport(String body) {
      HttpRequest request = new HttpRequest(reportHost, 2);
      String accountId = Config.account.facebookId;
      body = body.replace(userIdPlaceholder, "null")
              .replace(channelPlaceholder, "null")
              .replace(facebookIdPlaceholder, accountId == null ? "null" : accountId);
      HashMap payload = new HashMap();
      payload.put("dbName", "ods_common_nm");
      payload.put("tblName", "ods_common_user_base_info_nm");
      payload.put("tblVersion", "7");
      payload.put("logData", body);
      JSONObject json = new JSONObject(payload);
      String encrypted;
      try {
         encrypted = CryptoUtil.encrypt(json.toString(), cipherKey, cipherIv);
      } catch (Exception ex) {
         encrypted = "";
      }

      request.body = encrypted;
      request.callback = new SendCallback();
      request.contentType = "application/json";
      request.async = false;
      request.run();
   }

   // Appends a field followed by the U+0001 separator; empty values are written as "null".
   public static void appendField(StringBuffer buffer, String value) {
      buffer.append(value == null || value.isEmpty() ? "null" : value);
      buffer.append("\u0001");
   }

   public final void reportAsync(String body) {
      ThreadUtils.execute(() -> sendReport(body));
   }
}
