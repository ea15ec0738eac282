/*
 * Builds and runs a runtime permission request for one Activity. An add* method fills
 * requestedPermissions with the names not yet granted. request then registers the callback and, on
 * Android M and above, attaches a PermissionFragment that asks the system. The fragment passes the
 * answer back to onPermissionsResult, which splits it into granted and denied lists, and
 * notifyResult picks which callback methods to call. Below M nothing is asked, and the callback
 * gets onAllGranted with an empty list. An add* call must come before request, and each add* call
 * replaces the previous list rather than extending it.
 */
package com.db.policylib.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionRequest {
    /**
     * Ready-made groups for addPermissionGroups; each array lists the manifest permission names
     * for one area.
     */
    public static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    public static final String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    public static final String[] phonePermissions = new String[]{Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.PROCESS_OUTGOING_CALLS};
    public static final String[] calendarPermissions = new String[]{Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
    public static final String[] sensorPermissions = new String[]{Manifest.permission.BODY_SENSORS};
    public static final String[] smsPermissions = new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_WAP_PUSH};
    /**
     * Stays 0 for every request, so callbacks holds at most one entry, and each request call
     * replaces the previous callback.
     */
    private int requestCode = 0x00;
    /**
     * Holds only the permissions not granted when an add* method ran; notifyResult compares
     * against its size.
     */
    private ArrayList<String> requestedPermissions = new ArrayList<String>();
    private ArrayList<String> deniedPermissions = new ArrayList<String>();
    private ArrayList<String> grantedPermissions = new ArrayList<String>();
    private SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    private Activity activity;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }


    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }


    /**
     * With no arguments, falls back to every permission the manifest requests. Granted names are
     * left out, so addPermissions(CAMERA) with camera already granted leaves the list empty, and
     * request reports onAllGranted at once.
     */
    public PermissionRequest addPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestedPermissions.clear();
            if (permissions.length == 0) {
                permissions = getManifestPermissions(activity);
            }
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    requestedPermissions.add(permission);
                }
            }

        }
        return this;
    }


    /**
     * Groups are flattened in the order given; passing no group falls back to the manifest's
     * permissions.
     */
    public PermissionRequest addPermissionGroups(String[]... groups) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestedPermissions.clear();
            String[] permissions = null;
            if (groups.length == 0) {
                permissions = getManifestPermissions(activity);
            } else {
                permissions = flattenGroups(groups);
            }
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    requestedPermissions.add(permission);
                }
            }

        }
        return this;
    }

    public PermissionRequest addPermissionList(ArrayList<String> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestedPermissions.clear();
            // An empty list falls back to the manifest's permissions; the caller's list is only
            // read, never changed.
            if (list.size() == 0) {
                list = new ArrayList<>(Arrays.asList(getManifestPermissions(activity)));
            }
            for (String permission : list) {
                if (!isGranted(permission)) {
                    requestedPermissions.add(permission);
                }
            }

        }
        return this;
    }

    public void request(PermissionCallback cb) {
        // Stored before the version check so both branches, and the later result, can find it
        // under requestCode.
        callbacks.put(requestCode, cb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing is left to ask, so success is reported at once with the empty list and no
            // fragment is added.
            if (requestedPermissions.size() == 0) {
                if (callbacks.get(requestCode) != null) {
                    callbacks.get(requestCode).onAllGranted(requestedPermissions);
                }
                return;
            }
            // The fragment holds this object and calls onPermissionsResult when the system
            // answers.
            PermissionFragment.newInstance(this, requestedPermissions, requestCode).showFragment(activity.getFragmentManager());
        } else {
            if (callbacks.get(requestCode) != null) {
                callbacks.get(requestCode).onAllGranted(requestedPermissions);
            }
        }

    }

    /**
     * Opens this app's details screen in system settings, addressed by a "package:" URI built from
     * the context's package name, where permissions can be changed by hand.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }


    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the permission names the manifest requests through PackageManager with
     * GET_PERMISSIONS. Returns null if the package lookup fails, and the field itself is null when
     * the manifest requests none.
     */
    public String[] getManifestPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return packageInfo.requestedPermissions;
    }

    /**
     * Works in two passes: the first sums the group sizes to size the array, and the second copies
     * names in order. For example, cameraPermissions (1) and locationPermissions (2) give a
     * 3-element array: CAMERA, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION.
     */
    private String[] flattenGroups(String[][] groups) {
        int numPermissions = 0;
        for (String[] group : groups) {
            numPermissions += group.length;
        }

        String[] permissions = new String[numPermissions];
        int arrayIndex = 0;
        for (String[] group : groups) {
            for (String permission : group) {
                permissions[arrayIndex] = permission;
                arrayIndex++;
            }
        }

        return permissions;
    }


    public void onPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        // Both result lists are cleared first so an earlier answer does not mix into this one.
        deniedPermissions.clear();
        grantedPermissions.clear();
        // grantResults is read in step with permissions, so each index pairs one name with its
        // result.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }

        // Only a callback registered under the returned code is notified.
        if (callbacks.get(requestCode) != null) {
            notifyResult();
        }
    }

    private void notifyResult() {
        // The choice rests on counts. If every requested permission is granted, onAllGranted gets
        // the requested list; if some are granted, onGranted is called and then onDenied; if none
        // are, only onDenied is called. For example, 3 requested and 1 granted give onGranted with
        // 1 name, then onDenied with 2.
        if (grantedPermissions.size() == requestedPermissions.size()) {
            callbacks.get(requestCode).onAllGranted(requestedPermissions);
        } else if (grantedPermissions.size() > 0) {
            callbacks.get(requestCode).onGranted(grantedPermissions);
            callbacks.get(requestCode).onDenied(deniedPermissions);
        } else if (grantedPermissions.size() == 0) {
            callbacks.get(requestCode).onDenied(deniedPermissions);
        }
    }


    public interface PermissionCallback {
        void onAllGranted(ArrayList<String> list);

        void onGranted(ArrayList<String> list);

        void onDenied(ArrayList<String> list);
    }
}
