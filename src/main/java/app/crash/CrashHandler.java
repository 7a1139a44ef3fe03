/*
 * Catches uncaught exceptions for the whole process and builds an ErrorLog from the throwable and
 * from values in shared storage. It sends that log through CrashLogApi, then hands the exception
 * to the handler that was installed before. Creating an instance is what installs it.
 */
package app.crash;

import android.util.Log;

import app.report.model.ErrorLog;
import app.storage.facade.StorageFacade;
import payment.api.CrashLogApi;
import payment.api.SuccessCallback;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public StorageFacade storage;

    public final String tag = CrashHandler.class.getSimpleName();

    public CrashHandler(StorageFacade storage) {
        this.storage = storage;
        // The previous default must be read before this handler is installed; in the other order
        // it would capture itself and recurse on every crash.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler create(StorageFacade storage) {
        return new CrashHandler(storage);
    }

    public String getStage() {
        // Stage sent with the report; falls back to "PROD" when no "stage" key is stored.
        return storage.get("stage", "PROD");
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ErrorLog errorLog = new ErrorLog();
        // Uses the wrapped cause when there is one, e.g. an IOException inside a RuntimeException
        // is the one recorded, and only the top frame of its stack is kept.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        errorLog.setCause(cause.toString());
        errorLog.setStack(cause.getStackTrace()[0].toString());
        if (storage != null) {
            errorLog.setAppId(storage.get("appId", "UNKNOWN"));
            errorLog.setAndroidId(storage.get("android_id", "UNKNOWN"));
            errorLog.setNetworkType(storage.get("network_type", "UNKNOWN"));
            errorLog.setPackageName(storage.get("package", "UNKNOWN"));
        }
        // Report the crash, then hand over to the previously installed handler
        CrashLogApi crashLogApi = new CrashLogApi();
        crashLogApi.sendCrashLog(errorLog, CrashLogApi.LogType.CRASH, getStage(),
                new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(tag, "APISuccess Response" + response);
                    }
                },
                null);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(t, e);
        else
            System.exit(2);
    }
}
