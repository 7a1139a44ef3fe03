/*
 * Plain holder for app and device details sent with a report; the rooted flag is kept as the text
 * "true" or "false".
 */
package app.report.model;

public class AppInfo {
    public String orderId, source;
    public String appId;
    public String sdkVersion;

    public String isDeviceRooted;
    public String availableInternalSpace;

    public AppInfo(String appId, String sdkVersion, String orderId, Boolean rooted, String availableInternalSpace,String source) {
        this.source = source;
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.orderId = orderId;
        // rooted must be non-null, otherwise this throws NullPointerException.
        this.isDeviceRooted = rooted.toString();
        this.availableInternalSpace = availableInternalSpace;
    }
}
