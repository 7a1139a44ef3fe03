/*
 * Fills an error log with the device's Android SDK level, brand, model, a timestamp, the JVM
 * os.name and a fixed SDK version. It then posts the log's toString form under the key "crashLog"
 * to the SDK utility log endpoint, with empty headers.
 */
package payment.api;

import android.os.Build;
import android.util.Log;

import common.sdk.core.network.http.base.BaseApi;
import app.checkout.sdk.network.http.ApiClient;
import app.report.model.ErrorLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CrashLogApi extends BaseApi {
    public static final String TAG = "CFAnalyticsLogAPI";

    public void sendCrashLog(ErrorLog crashLog, LogType logType, String baseUrlType, SuccessCallback successCallback, ErrorCallback errorCallback) {
        String url = String.format("%s%ssdk-util-log?",
                baseUrl(baseUrlType),
                baseUrlType.equals("TEST") ? "billpay/" : "");
        // A failure while gathering or setting these fields is only logged. The log is still sent
        // with whatever fields were set before the failure.
        try {
            int sdk = Build.VERSION.SDK_INT;
            String brand = Build.BRAND;
            String  model = Build.MODEL;
            Calendar cal = Calendar.getInstance();
            // Gives a year-month-day, 24-hour time string in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ts = sdf.format(cal.getTime());
            String osName = System.getProperty("os.name");
            crashLog.setOsVersion(Integer.toString(sdk));
            crashLog.setDeviceName(brand);
            crashLog.setDeviceModel(model);
            crashLog.setTs(ts);
            crashLog.setPlatform(osName);
            crashLog.setSdkVersion("1.7.10");
        } catch (Exception e) {
            Log.d(TAG , "Exception occured while sending crash log. See Logcat for Details.");
            e.printStackTrace();
        }
        Log.d(TAG,   "CrashLogs : " + crashLog.toString());
        HashMap<String, String> reqData = new HashMap<>();
        reqData.put("crashLog", crashLog.toString());

        // Uses the ApiClient singleton directly rather than the inherited apiClient(). As in
        // AnalyticsApi, the URL gets the "billpay/" prefix only for TEST.
        ApiClient.getInstance().post(url, new HashMap<>(), reqData, successCallback, errorCallback);
    }

    public enum LogType {
        CRASH,
        EVENT
    }


}
