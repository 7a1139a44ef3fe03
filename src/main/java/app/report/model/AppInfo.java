package app.report.model;

/**
 * Report metadata; every value is kept as a String.
 */
public class AppInfo {
    public String orderId, source;
    public String appId;
    public String sdkVersion;

    public String isDeviceRooted;
    public String availableInternalSpace;

    public AppInfo(String appId, String sdkV, String orderId, Boolean root, String sp,String source) {
        this.source = source;
        this.appId = appId;
        this.sdkVersion = sdkV;
        this.orderId = orderId;
        // root must be non-null, otherwise this throws NullPointerException.
        this.isDeviceRooted = root.toString();
        this.availableInternalSpace = sp;
    }
}
