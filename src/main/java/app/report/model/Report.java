/*
 * Collects analytics events for one order on top of the app and device details in AppInfo.
 * Construction samples root status and free internal storage once. Each addEvent call then samples
 * free RAM and connection state through the activity, reads the stored network type and
 * transaction id from shared storage, and appends an Event. toString nests the app details and all
 * events into one JSON document.
 */
package app.report.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.DeviceUtils;
import app.storage.facade.StorageFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends AppInfo {

    public List<Event> events;
    public Activity activity;
    /**
     * HH is a 24-hour clock, so 01:00 and 13:00 stay apart.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.getDefault());

    public Report(String appId, String sdkVersion, String orderId, Activity activity,String source) {
        // Root status and disk space are computed as constructor arguments, so they reflect the
        // moment the report is created, not when it is sent.
        super(appId, sdkVersion, orderId, DeviceUtils.isRooted(), getAvailableSpace(),source);
        events = new ArrayList<>();
        this.activity = activity;

    }

    public static String getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        // The block count is widened to long by the multiplication, e.g. 1000 blocks of 4096 bytes
        // give 4,096,000 bytes, which become "3.90625 MB".
        double bytesAvailable = stat.getAvailableBlocks() * blockSize;
        double availableMb = bytesAvailable / (1024 * 1024);
        return String.valueOf(availableMb).concat(" MB");
    }

    public void log(AnalyticsEvent.EventType event, String callingObject) {
        addEvent(event, callingObject, null);
    }

    public void addEvent(AnalyticsEvent.EventType event, String callingObject, Map<String, String> extras) {

        // A new facade still reads the process-wide MemoryStorage, so it sees values stored
        // elsewhere.
        StorageFacade storage = new StorageFacade();
        // The stored network type is used only while connected; with no active network the event
        // records "NOT CONNECTED" whatever is stored.
        String network = isNetworkConnected() ? storage.get("network_type", "NOT AVAILABLE") : "NOT CONNECTED";
        events.add(new Event(event.toString(), callingObject, dateFormat.format(Calendar.getInstance().getTimeInMillis()), getAvailableMemory(), network,storage.get("transactionId", null),extras));
    }

    public final String getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // E.g. 536,870,912 available bytes give "512.0 MB".
        double availableMb = (double) mi.availMem / (1024 * 1024);
        return String.valueOf(availableMb).concat(" MB");
    }

    public final Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("appId", appId);
            json.put("orderId", orderId);
            json.put("sdkVersion", sdkVersion);
            json.put("isDeviceRooted", isDeviceRooted);
            json.put("availableInternalSpace", availableInternalSpace);
            JSONArray eventsArr = new JSONArray();
            for (Event e : events)
                eventsArr.put(new JSONObject(e.toString()));
            json.put("events", eventsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
