/*
 * Checks whether the OpenCV engine service can be bound, and keeps the requested package name and
 * callback in static fields shared by every call. initEngine dismisses any dialog left from an
 * earlier call, then, when binding is not accepted, reads the install_non_market_apps secure
 * setting.
 */
package app.scanner;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;

import loader.LoaderCallback;

public class EngineLoader extends org.opencv.android.a_2 {

    private static String packageName;
    private static LoaderCallback callback;
    private static AlertDialog dialog;
    private static ServiceConnection connection;

    static {
        // Created once for the class and reused by each availability check.
        connection = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Returns false on every path, whether or not the engine is available.
     */
    public static boolean initEngine(String ver, Context appContext, LoaderCallback loaderCallback) {
        packageName = ver;
        callback = loaderCallback;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (!isEngineAvailable(packageName, appContext)) {
            try {
                // A missing setting throws SettingNotFoundException, which is only printed, so
                // initEngine still returns normally.
                Settings.Secure.getInt(appContext.getContentResolver(), "install_non_market_apps");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // Checks whether the OpenCV engine service can be bound.
    public static boolean isEngineAvailable(String packageName, Context appContext) {
        Intent intent = new Intent("org.opencv.engine.BIND");
        intent.setPackage("org.opencv.engine");
        // The connection is unbound straight away, so the result only says whether binding was
        // accepted; its callbacks do nothing.
        boolean result = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        appContext.unbindService(connection);
        return result;
    }
}
