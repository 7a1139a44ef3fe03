/*
 * Serves WebView JavaScript that lists and opens payment apps and reports the payment outcome. The
 * host supplies the matching apps, their labels and icons, app launching and result handling,
 * while this class converts between JSON strings and those calls. getAppList gives the page a JSON
 * array to render, openApp passes the chosen package and activity back to the host, and
 * paymentResult parses the final JSON before forwarding it.
 */
package app.payment.webbridge;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.sdk.util.Logger;

public class WebIntentJsInterface {

    /**
     * Implemented by the embedding screen; calls made from the page reach it on the JavaScript
     * bridge thread, not the UI thread.
     */
    public interface WebIntentHost{
        void launchApp(String appPackageName, String activityName);
        void onPaymentResult(Map<String, String> paymentResult);

        List<ResolveInfo> getUpiApps(String paymentApp);

        String getAppName(ApplicationInfo applicationInfo);

        Drawable getAppIcon(ApplicationInfo applicationInfo);
    }

    public WebIntentHost host;


    public WebIntentJsInterface(WebIntentHost host){
        this.host=host;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB bitmap; Bitmap.createBitmap throws
     * when that size is zero or negative, as with drawables that have no intrinsic dimensions.
     */
    public final Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @JavascriptInterface
    public String getAppList(String appName){
        Intent upiPayIntent = new Intent();
        upiPayIntent.setAction(Intent.ACTION_VIEW);
        upiPayIntent.setData(Uri.parse("upi://pay"));
        List<ResolveInfo> activityList = host.getUpiApps(appName);
        JSONArray appJsonList= new JSONArray();
        // Any exception, including a null list from the host, ends the loop, and the method then
        // returns the apps collected up to that point.
        try {
            String currentAppName;
            String currentAppPkg;
            String base64Icon;


            for (ResolveInfo app:activityList){
                JSONObject currentApp=new JSONObject();
                currentAppName=host.getAppName(app.activityInfo.applicationInfo);
                currentAppPkg=app.activityInfo.packageName;
                Drawable appIconDrawable=host.getAppIcon(app.activityInfo.applicationInfo);
                Bitmap appIconBitmap=drawableToBitmap(appIconDrawable);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel, so transparent icon areas lose their transparency,
                // and Base64.DEFAULT inserts line breaks into the encoded text.
                appIconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imageByte=stream.toByteArray();
                base64Icon= Base64.encodeToString(imageByte,Base64.DEFAULT);

                currentApp.put("appName",currentAppName);
                currentApp.put("appPackage",currentAppPkg);
                currentApp.put("icon",base64Icon);
                appJsonList.put(currentApp);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return appJsonList.toString();
    }

    @JavascriptInterface
    public boolean openApp(String appPackageName, String activityName){

        host.launchApp(appPackageName,activityName);
        // Returns true without checking whether the host actually managed to launch the app.
        return true;
    }

    @JavascriptInterface
    public String paymentResult(String paymentResult){

        final Map<String, String> boltResponseMap = new HashMap<>();
        try {
            JSONObject notification = new JSONObject(paymentResult);

            Iterator<String> iterator = notification.keys();
            String currentKey;
            while (iterator.hasNext()) {
                currentKey = iterator.next();
                if (currentKey != null) {
                    boltResponseMap.put(currentKey, notification.get(currentKey).toString());
                }
            }
        } catch (JSONException e) {
            Logger.e("CFWebIntentJSInterface", e.toString());
            // Malformed JSON returns "false" to the page and never reaches the host, unlike
            // PaymentResponseBridge, which still forwards its map.
            return "false";
        }

        host.onPaymentResult(boltResponseMap);
        // The page receives "true" only after the host has handled the map.
        return "true";

    }
}
