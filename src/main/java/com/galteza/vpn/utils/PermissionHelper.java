/*
 * Asks for runtime permissions one at a time and routes the system's answer back to waiting
 * callbacks. getPermission calls the listener at once if the permission is already held. Otherwise
 * it starts a system request and queues the listener under that permission name in a static map.
 * The activity must forward its onRequestPermissionsResult here, which calls and removes the
 * queued listeners for each permission answered. getPermissions chains getPermission over an array
 * and stops at the first refusal.
 */
package com.galteza.vpn.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is designed to ask in the program, those permissions that
 * the user did not agree to when installing Android applications
 */

public class PermissionHelper {

    /**
     * Shared by all activities and keyed by permission name; each list holds listeners waiting for
     * the same answer until a result with request code 6 arrives.
     */
    private static HashMap<String, ArrayList<RequestPermissionResult>> sListeners
            = new HashMap<>();

    public interface RequestPermissionResult {
        void requestPermissionsResult(boolean isGranted);
    }

    public static void getPermission(Activity activity, String permission, RequestPermissionResult listener) {

        // A missing permission starts a system request inside this check, and only then is the
        // listener queued; the answer comes later through onRequestPermissionsResult.
        if (checkPermissionsAndRequestIfNeed(activity, permission)) {
            listener.requestPermissionsResult(true);
        } else {
            ArrayList<RequestPermissionResult> permissionListeners = sListeners.get(permission);
            if (permissionListeners == null) {
                permissionListeners = new ArrayList<>();
                sListeners.put(permission, permissionListeners);
            }
            // Another call for a permission still pending starts a new request and adds to the
            // same list, so all its listeners are answered together.
            permissionListeners.add(listener);
        }
    }

    public static void getPermissions(final Activity activity, String[] permissions,
                                      final RequestPermissionResult listener) {
        getPermissionsInt(activity, permissions, listener, 0);
    }

    /**
     *     Convenient way to call an interactive request at runtime
     *  when checking multiple permissions for different tasks
     */
    private static void getPermissionsInt(
            final Activity activity,
            final String[] permissions,
            final RequestPermissionResult listener, final int index) {
        // Past the last element, or for an empty array, the chain ends with success.
        if (index >= permissions.length) {
            listener.requestPermissionsResult(true);
            return;
        }
        getPermission(activity, permissions[index], new RequestPermissionResult() {
            @Override
            public void requestPermissionsResult(boolean isGranted) {
                if (isGranted) {
                    // Recursing from the grant callback means each permission is asked only after
                    // the one before it was granted. For {A, B}, refusing A reports false and B is
                    // never requested.
                    getPermissionsInt(activity, permissions, listener, index + 1);
                } else {
                    listener.requestPermissionsResult(false);
                }
            }
        });
    }

    private static boolean checkPermissionsAndRequestIfNeed(Activity activity, String permission) {
        boolean isPermissionNeeded = false;
        // Below Jelly Bean the check is skipped and every permission counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isPermissionNeeded = true;
            }
        }
        if (isPermissionNeeded) {
            requestPermissions(activity, permission);
        }
        return !isPermissionNeeded;
    }

    private static void requestPermissions(Activity activity, String permission) {
        // onRequestPermissionsResult matches on request code 6 and ignores results with any other
        // code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 6);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        if (requestCode == 6) {
            // An empty result means the dialog was cancelled: the queued listeners are dropped
            // unanswered, so a later result does not reach them.
            if (permissions.length == 0) {
                sListeners.clear();
            }
            // Guards against arrays of unequal length.
            int length = Math.min(permissions.length, grantResults.length);
            // Only indexes present in both arrays are read, so unequal lengths cannot go out of
            // range.
            for (int i = 0; i < length; i++) {
                ArrayList<RequestPermissionResult> permissionListeners = sListeners.get(permissions[i]);
                if (permissionListeners != null) {
                    boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    for (RequestPermissionResult listener : permissionListeners) {
                        listener.requestPermissionsResult(isGranted);
                    }
                    // Listeners are removed after being called, so each one is answered once.
                    sListeners.remove(permissions[i]);
                }
            }
        }
    }
}
