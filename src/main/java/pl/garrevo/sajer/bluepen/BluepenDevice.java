/*
 * Keeps the pen's latest three readings and forwards connection events to a UI Handler.
 * Registering makes this instance the one static current pen that the connection thread looks up
 * for every event. Unregistering clears that slot only if it still holds this instance. The
 * connection thread writes readings through setValues, and other code reads them back through
 * getValue1..3.
 */
package pl.garrevo.sajer.bluepen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.garrevo.sajer.smartdevice.DeviceBase;

/**
 * The Bluetooth pen. While registered it is the pen that BluepenConnectThread reports to: the last
 * reading gives value1..3, and the connection state, each line read and the messages for the user
 * go to the handler (what 1: state in arg1, 2: line in obj, 4: "device_name", 5: "toast").
 */
public class BluepenDevice extends DeviceBase {

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * Read and written only under the BluepenDevice.class lock, by getCurrent, register and
	 * unregister.
	 */
	private static BluepenDevice current;

	private final Handler handler;
	/**
	 * Volatile because the connection thread writes these values while other threads read them.
	 */
	private volatile int value1 = 0;
	private volatile int value2 = 0;
	private volatile int value3 = 0;

	public BluepenDevice(final Activity activity, final Handler handler) {

		super(activity);
		this.handler = handler;
	}

	/**
	 * The registered pen, or null while none is.
	 */
	public static synchronized BluepenDevice getCurrent() {

		return current;
	}

	@Override
	public int getValue1() {

		return value1;
	}

	@Override
	public int getValue2() {

		return value2;
	}

	@Override
	public int getValue3() {

		return value3;
	}

	@Override
	public void register() {

		synchronized (BluepenDevice.class) {
			current = this;
		}
		consumeTouch = true;
	}

	@Override
	public void unregister() {

		synchronized (BluepenDevice.class) {
			// An older pen that unregisters after a newer one has registered leaves the newer one
			// in place.
			if (current == this) {
				current = null;
			}
		}
		consumeTouch = false;
	}

	public void setValues(final int value1, final int value2, final int value3) {

		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public void sendState(final int state) {

		// arg2 carries -1 and holds no data.
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	public void sendLine(final String line) {

		handler.obtainMessage(2, line).sendToTarget();
	}

	public void sendDeviceName(final String name) {

		sendText(4, "device_name", name);
	}

	public void sendToast(final String text) {

		sendText(5, "toast", text);
	}

	private void sendText(final int what, final String key, final String text) {

		// The text goes in a Bundle under the given key, so the receiver reads it with
		// getString("device_name") or getString("toast").
		Message message = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString(key, text);
		message.setData(data);
		message.sendToTarget();
	}
}
