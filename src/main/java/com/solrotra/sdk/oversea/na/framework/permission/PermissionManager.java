/*
 * Process-wide singleton that holds a list of wanted permissions and runs one system permission
 * request at a time. addPermissions builds the list, and requestPermissions asks only for the
 * entries still missing and stores the caller's callback. onRequestPermissionsResult, which the
 * host activity must forward, then hands the answer to that stored callback once. The callback
 * field is the state shared between the two calls: it is cleared when nothing needs asking, when a
 * result is delivered and on release. The list and the callback are only touched while holding the
 * instance lock.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the listed permissions that are not granted yet and reports 1005 when all are granted
 * (or none had to be asked) and 1006 when any is refused; the data of 1006 lists the refused ones.
 * The answer comes through {@link #onRequestPermissionsResult}, fed by the host activity.
 */
public class PermissionManager {

    /** Request code of the permission dialog; clear of the activity-result codes. */
    public static final int REQUEST_CODE = 0x5270;

    private static PermissionManager instance;

    /**
     * Kept in insertion order and can hold duplicates when added with unique false;
     * requestPermissions skips repeats itself.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>();
    /**
     * Callback of the request now in flight; null when no system dialog is pending.
     */
    private RastarCallback callback;

    private PermissionManager() {
    }

    /**
     * Created lazily under the class lock so two threads cannot each make an instance.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * @param unique when true, a permission already listed is not added again
     */
    public synchronized void addPermissions(List<RSPermissionWrapper> wrappers, boolean unique) {
        for (RSPermissionWrapper wrapper : wrappers) {
            // With unique true, a permission repeated inside the same wrappers list is also
            // skipped, because each add is already in the list for the next contains check.
            if (!unique || !contains(wrapper.getPermission())) {
                permissions.add(wrapper);
            }
        }
    }

    /**
     * Linear scan; TextUtils.equals treats two nulls as equal.
     */
    private boolean contains(String permission) {
        for (RSPermissionWrapper wrapper : permissions) {
            if (TextUtils.equals(wrapper.getPermission(), permission)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clearPermissions() {
        permissions.clear();
    }

    /**
     * @param isInit true for the SDK's init request, false for the game's own check
     */
    public void requestPermissions(Activity activity, boolean isInit, RastarCallback callback) {
        List<String> missing = new ArrayList<>();
        synchronized (this) {
            for (RSPermissionWrapper wrapper : permissions) {
                String permission = wrapper.getPermission();
                // Below API 23 permissions are granted at install, so nothing is collected and the
                // caller gets 1005 at once. The missing.contains test keeps a permission listed
                // twice from being asked twice.
                if (Build.VERSION.SDK_INT >= 23 && !missing.contains(permission)
                        && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // Stored only when a dialog will open, so a later result cannot reach a callback that
            // was already answered directly.
            this.callback = missing.isEmpty() ? null : callback;
        }
        LogUtils.d((isInit ? "init" : "game") + " permissions to request: " + missing);
        if (missing.isEmpty()) {
            // Answered on the caller's thread before this method returns.
            callback.onResult(new RastarResult(1005, null, "permissions granted."));
        } else {
            // Asynchronous: the answer comes later through the activity's
            // onRequestPermissionsResult, carrying REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * An empty result (the request was interrupted) counts as refused.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RastarCallback target;
        synchronized (this) {
            // Ignores other request codes, and results that arrive with no request pending, such
            // as a second delivery.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            target = callback;
            // Cleared before calling out, so a callback that starts a new request can store its
            // own callback without it being wiped.
            callback = null;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as refused. Example: permissions
            // {CAMERA, RECORD_AUDIO} with grantResults {GRANTED} gives refused [RECORD_AUDIO].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // Both arrays empty means the dialog closed without an answer; that gives 1006 with an
        // empty data string.
        if (refused.isEmpty() && grantResults.length > 0) {
            target.onResult(new RastarResult(1005, null, "permissions granted."));
        } else {
            target.onResult(new RastarResult(1006, TextUtils.join(",", refused), "permissions refused."));
        }
    }

    public synchronized void release() {
        // Drops the pending callback so a late result is ignored; the permission list stays as it
        // is.
        callback = null;
    }
}
