/*
 * Reads app settings from the default shared preferences and gets a device id from the server
 * once, then caches it. getInstallId with a listener returns a stored device_id at once. Otherwise
 * it sends an install request with a locally generated install id plus platform and version data,
 * and saves the device id from the reply. The local install id is a UUID created on first use and
 * kept in the preferences from Utils.getNonsyncPrefs, so later calls reuse it.
 */
package com.galteza.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {

    private static boolean getBooleanValue(Context context, String name, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, def);
    }

    private static String getStringValue(Context context, String name, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name, def);
    }

    /**
     * Base address of the API server: the api_url setting, else def.
     */
    public static String getApiUrl(Context context, String def) {
        return getStringValue(context, "api_url", def);
    }

    public static boolean isPrefill(Context context) {
        // Ignores the context and always returns false.
        return false;
    }

    public static String prefillEmail() {
        return "user@mail.example";
    }

    public static String prefillUser() {
        return "Test User";
    }

    public static String prefillPass() {
        return "<password>";
    }

    public interface GetInstallIdListener {
        void onResult(String installID);
    }

    public static void getInstallId(Context context, GetInstallIdListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only a non-empty id is ever written below, so once the key exists the server is not
        // asked again.
        if (prefs.contains("device_id")) {
            listener.onResult(prefs.getString("device_id", ""));
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("system_id", getInstallId(context));
        map.put("platform", "android");
        map.put("os_version", Build.VERSION.RELEASE);
        // The version code is sent as a string.
        map.put("version", "" + Utils.getVersionCode(context));

        ApiRequest request = new ApiRequest(context);
        request.setUrl("install");
        request.setParams(map);
        // Runs on the main thread once the request finishes. On any failure jsonObject is null and
        // Json.getString yields "", so nothing is saved, the listener gets the empty id and the
        // next call tries again.
        request.setListener(jsonObject -> {
            String deviceID = Json.getString(jsonObject, "payload", "device_id");
            if (!Utils.isStringEmpty(deviceID)) {
                prefs.edit().putString("device_id", deviceID).apply();
            }
            listener.onResult(deviceID);
        });
        request.post();
    }

    /**
     * Same name as the public method but takes only a context; this one returns the local UUID and
     * creates and saves it on the first call.
     */
    private static String getInstallId(Context context) {
        SharedPreferences prefs = Utils.getNonsyncPrefs(context);
        String installUUID = prefs.getString("install_id", "");
        if (!Utils.isStringEmpty(installUUID)) {
            return installUUID;
        }
        installUUID = Utils.createUUID();
        // apply writes to disk in the background, but the in-memory value updates at once, so a
        // second call in the same process already sees it.
        prefs.edit().putString("install_id", installUUID).apply();
        return installUUID;
    }
}
