/*
 * Scans the paired devices once and keeps the last one named HC-05 in a static field.
 * BluepenConnectThread reads that field when it starts, so setup must run before a connection.
 */
package pl.garrevo.sajer.bluepen.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.util.AppLog;

/**
 * Finds the pen among the paired Bluetooth devices: an HC-05 serial module.
 */
public class BluepenSetup {

	private static final String PEN_NAME = "HC-05";
	private static final String LOG_TAG = "SMARTDEVICE_BT";

	private static BluetoothDevice pen;

	/**
	 * Leaves no pen when the device has no Bluetooth or no paired HC-05.
	 */
	public static void setup() {

		// Cleared first, so a later call after unpairing leaves no stale pen.
		pen = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				// The loop does not stop at a match, so with several HC-05 devices paired, the
				// last one iterated wins.
				if (PEN_NAME.equals(device.getName())) {
					pen = device;
				}
			}
		}
		AppLog.debug(LOG_TAG, "pen paired: " + (pen != null));
	}

	static BluetoothDevice getPen() {

		return pen;
	}
}
