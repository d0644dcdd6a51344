/*
 * Static Android helpers for readable byte sizes, theme attribute lookup, app-local broadcasts
 * through LocalBroadcastManager, and toasts posted through a Handler.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class AndroidUtils {
	public static String formatBytes(long bytes) {
	    int unit = 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the power of 1024 at or below bytes and picks the unit letter at exp-1; e.g. 1536
	    // gives exp 1, letter K, and prints as 1.5 KB.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = ("KMGTPE").charAt(exp-1) + "";
	    return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	public static String formatBytesString(String bytesString) {
		String label = "";
		try {
			// Any parse failure, including null or a value beyond int range, yields the fixed
			// label instead of an exception.
			label = formatBytes(Integer.parseInt(bytesString));
		} catch (Exception e) {
			label = "? bytes";				
		}		
		return label;
	}
	

	public static int getThemeAttrData(Context context, int resid) {
	
		// Stays -1 when the attribute does not resolve; the false argument leaves references
		// unfollowed, so data may hold a reference id rather than a final value.
		int data = -1;	
		Resources.Theme theme = context.getTheme();
		TypedValue typedValue = new TypedValue();
			boolean found = theme.resolveAttribute(resid, typedValue, false);
		
		if(found)
		{
			data = typedValue.data;
		}
	
		return data;
	}
	
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
	}
	
	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void postToast(Context context, Handler handler, final int resId) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
