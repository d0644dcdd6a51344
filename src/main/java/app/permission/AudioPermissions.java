package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppLog;

/**
 * Checks and requests RECORD_AUDIO; results of a request arrive later through the activity's
 * onRequestPermissionsResult.
 */
public final class AudioPermissions {
    /** Check [context] for an [android.Manifest.permission.RECORD_AUDIO] permissions.
     * @param context the activity context
     * @return true if permission is granted, otherwise false
     */
    public static final boolean hasRecordAudioPermission(Context context) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /** Request an [Manifest.permission.RECORD_AUDIO] permission.
     * @param activity the activity context
     */
    public static final void requestRecordAudioPermission(Activity activity) {
        // Returns immediately; the system dialog is asynchronous, and nothing is requested when
        // already granted or below API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            ) {
                AppLog.info("MLIBRO", "PERMISSION: RECORD_AUDIO requesting the permission");
                // 1732 is the request code of this permission request
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1732);
            } else {
                AppLog.info("MLIBRO", "PERMISSION: RECORD_AUDIO permission has already been granted");
            }
        } else {
            //Permissions are automatically granted on SDK < 21 upon installation
            AppLog.info("MLIBRO", "PERMISSION: Permissions are automatically granted on SDK<21 upon installation");
        }


    }
}
