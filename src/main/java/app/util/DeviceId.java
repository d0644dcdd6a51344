/*
 * Derives a device identifier by hashing the Android ID setting into a name-based UUID, so the
 * same ID always gives the same UUID string.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {
	
	public static String toUuid(String sHex) {
		try {
			return UUID.nameUUIDFromBytes(sHex.getBytes("utf8")).toString();
		} catch (UnsupportedEncodingException e) {
			AppLog.warn("MLIBRO_LIB", "Could not create UUID based on android id");
			// If UTF-8 is reported unsupported, the raw input comes back instead of a UUID.
			return sHex;
		}		
	}
	
	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}	
	
	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static String getDeviceUuid(Context context) {
		return toUuid(getAndroidId(context));
	}
}
