/*
 * Static helpers used across the SDK: Log wrappers with explicit or default tags, null-tolerant
 * string and JSON accessors, short toasts, and application meta-data lookup.
 */
package com.welvaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 通用工具：日志、字符串、JSON、Toast、meta-data
 */
public class Ut {
    /**
     * Default tags for the overloads that take no tag: base helpers use TAG_BASE and common
     * helpers use TAG_COMMON.
     */
    private static final String TAG_BASE = "WelvarenBase";
    private static final String TAG_COMMON = "WelvarenCommon";

    public static void logBaseI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logBaseI(String msg) {
        Log.i(TAG_BASE, msg);
    }

    public static void logBaseE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The message may be null. String.valueOf turns it into "null" so Log.e always gets a string,
     * and the throwable is passed along for its stack trace.
     */
    public static void logBaseException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logBaseException(Throwable e) {
        logBaseException(TAG_BASE, e);
    }

    public static void logCommonI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logCommonI(String msg) {
        Log.i(TAG_COMMON, msg);
    }

    public static void logCommonE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logCommonException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    /**
     * Only null or length zero count as empty, so "  " is not empty.
     */
    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A null json gives null, and a key that is missing or not an object also gives null.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * A null json or missing key gives def. Values are converted where org.json can, so "5" gives
     * 5.
     */
    public static int getJsonInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    /**
     * A null json or missing key gives def. Non-string values are converted, so {"code":0} with
     * key "code" gives "0".
     */
    public static String getJsonString(JSONObject json, String key, String def) {
        return json == null ? def : json.optString(key, def);
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as toastMsg but centered with Gravity.CENTER and zero offsets. Only the gravity is
     * changed.
     */
    public static void toastCenterRoundRectMsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 读取application的meta-data，没有时返回""
     */
    public static String getMetaDataString(Context context, String key) {
        // Any value type is turned into a string, so an integer 123 gives "123". A missing key,
        // missing bundle or lookup exception gives "", and the exception is logged.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            logBaseException(e);
        }
        return "";
    }
}
