/*
 * Crash record built field by field through chained setters, each of which stores its argument and
 * returns the same instance. toString writes it out as one flat JSON string. Keys use snake_case
 * names that can differ from the field names, e.g. packageName is written as "package".
 */
package app.report.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLog {
    public String ts;
    public String appId;
    public String platform;
    public String packageName;
    public String androidId;
    public String deviceModel;
    public String deviceName;
    public String networkType;
    public String osVersion;
    public String sdkVersion;
    public String stack;
    public String cause;

    public ErrorLog setTs(String ts) {
        this.ts = ts;
        return this;
    }

    public ErrorLog setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ErrorLog setCause(String cause) {
        this.cause = cause;
        return this;
    }

    public ErrorLog setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public ErrorLog setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public ErrorLog setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public ErrorLog setNetworkType(String networkType) {
        this.networkType = networkType;
        return this;
    }

    public ErrorLog setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public ErrorLog setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ErrorLog setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public ErrorLog setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public ErrorLog setStack(String stack) {
        this.stack = stack;
        return this;
    }
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // "source" is always "app-sdk", whatever the fields hold.
            json.put("source", "app-sdk");
            // Android's JSONObject.put drops the key when the value is null, so unset fields are
            // left out of the output instead of appearing as null.
            json.put("ts", ts);
            json.put("app_id", appId);
            json.put("package", packageName);
            json.put("android_id",androidId);
            json.put("platform",platform);
            json.put("os_version",osVersion);
            json.put("device_model",deviceModel);
            json.put("device_name",deviceName);
            json.put("sdk_version",sdkVersion);
            json.put("network_type",networkType);
            json.put("stack",stack);
            // cause holds the throwable's toString, e.g. "java.lang.IllegalStateException: msg",
            // as CrashHandler sets it.
            json.put("cause",cause);
        } catch (JSONException e) {
            // On failure the stack trace is printed, and whatever was put before the failing key
            // is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
