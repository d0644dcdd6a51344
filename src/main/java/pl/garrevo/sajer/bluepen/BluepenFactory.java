/*
 * Builds the pen device and returns it as a DeviceBase, so callers only depend on the base type.
 */
package pl.garrevo.sajer.bluepen;

import android.app.Activity;
import android.os.Handler;

import pl.garrevo.sajer.smartdevice.DeviceBase;

public class BluepenFactory {

	/**
	 * The Bluetooth pen, reporting its connection to the handler.
	 */
	public static DeviceBase create(final Activity activity, final Handler handler) {

		return new BluepenDevice(activity, handler);
	}
}
