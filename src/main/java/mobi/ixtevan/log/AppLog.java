/*
 * Forwards messages to Android's Log only while debugEnabled is set, tagging each with
 * BaseFramework.appName, which is set when a framework is constructed.
 */
package mobi.ixtevan.log;

import android.util.Log;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.BaseFramework;

public class AppLog {
    public static void debug(String message) {
        if (BaseApplication.debugEnabled) Log.d(BaseFramework.appName, message);
    }
    public static void info(String message) {
        if (BaseApplication.debugEnabled) Log.i(BaseFramework.appName, message);
    }
    public static void error(String message) {
        if (BaseApplication.debugEnabled) Log.e(BaseFramework.appName, message);
    }
    public static void infoObject(Object object){
        // String.valueOf turns a null object into the text "null".
        AppLog.info(String.valueOf(object));
    }
    public static void infoThrowable(Throwable throwable) {
        if (BaseApplication.debugEnabled) Log.i(BaseFramework.appName, throwable.getMessage(), throwable);
    }
}
