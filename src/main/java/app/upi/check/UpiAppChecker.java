package app.upi.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import app.storage.facade.StorageFacade;

import java.util.List;

public class UpiAppChecker {
    public static boolean isUpiAppInstalled(Context context , String environment, StorageFacade storageFacade) {

//      Full package name + Version code of phonePe
      String packageName;
      // The comparison ignores case, so "test" also selects the pre-production package.
      if (environment.equalsIgnoreCase("TEST")) {
          packageName = "com.phonepe.app.preprod";
      } else {
          packageName = "com.phonepe.app";
      }
      // The installed version must be strictly greater than this, so a version code of exactly
      // 94033 yields false.
      int minimumPhonePeVersion = 94033;

      //    Only PhonePe versions above the minimum are checked for UPI intent handling

          PackageManager packageManager = context.getPackageManager();
          PackageInfo pInfo = null;
          // The -1 stays only when the package is absent, and pInfo then remains null, so the
          // method returns false.
          long versionCode = -1L;

          try {
              pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
              versionCode = pInfo.versionCode;
              Log.d("phonePeVersionCode" , String.valueOf(versionCode));

              // The version is saved only when the package is found, so storage keeps any earlier
              // value otherwise.
              storageFacade.put("phonePeVersionCode" , String.valueOf(versionCode));
          } catch (PackageManager.NameNotFoundException e) {
              Log.e("PHONEPE :" , String.format("failed to get package info for package name = {%s}, exception message = {%s}", packageName, e.getMessage()));
          }

      if (pInfo != null) {
          if (versionCode > minimumPhonePeVersion) {
            String upiAppId = "pay";
            String upiScheme = "upi";
            String url = String.format("%s://%s", upiScheme, upiAppId);

            Uri uriPay = Uri.parse(url);
            Intent intent = new Intent();
            intent.setData(uriPay);

            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as an
            // implicit startActivity would. The loop returns true once the chosen package appears
            // among them, and other apps that handle the link do not count.
            List<ResolveInfo> appsList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (appsList != null) {
              for (ResolveInfo info : appsList) {
                String appPackage = info.activityInfo.packageName;
                if (appPackage == null || appPackage.isEmpty()) continue;
                if (packageName.equals(appPackage)) {
                  return true;
                }
              }
            }
          }
      }
      return false;
    }

    public static String getUpiPackageName(String environment){
        // This match is case-sensitive, unlike isUpiAppInstalled, so "test" returns the production
        // package here.
        if (environment.equals("TEST")) {
            return "com.phonepe.app.preprod";
        }
        else {
            return "com.phonepe.app";
        }
    }



}
