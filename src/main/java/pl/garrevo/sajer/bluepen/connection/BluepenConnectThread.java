/*
 * Runs one pen session on its own thread. It takes the device found by BluepenSetup, opens an
 * RFCOMM socket and reads lines until the stream ends, the connection fails or cancel is called.
 * Each line is looked up against the currently registered BluepenDevice, which receives the
 * states, names, toasts and parsed values. When none is registered, those are dropped.
 * BluepenSetup.setup must run first, or there is no pen.
 */
package pl.garrevo.sajer.bluepen.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppLog;
import pl.garrevo.sajer.bluepen.BluepenDevice;

/**
 * Connects to the paired pen over the Bluetooth serial port profile and reads its readings, one
 * line each: the first three numbers of a line are sensors A, B and C ("512 300 1023"). Lines with
 * fewer numbers are only passed on as text. The state and the lines go to the registered
 * BluepenDevice.
 */
public class BluepenConnectThread extends Thread {

	/**
	 * The well-known Serial Port Profile service UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * At most 9 digits, so parseInt cannot overflow: "1234567890" yields 123456789 and then 0.
	 * Signs are not matched, so "-5" yields 5.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d{1,9}");
	private static final String LOG_TAG = "SMARTDEVICE_BT";

	private final BluepenListener listener;
	private volatile BluetoothSocket socket;
	/**
	 * Set by cancel from another thread; checked before each read.
	 */
	private volatile boolean canceled = false;

	public BluepenConnectThread(final BluepenListener listener) {

		this.listener = listener;
	}

	@Override
	public void run() {

		BluetoothDevice pen = BluepenSetup.getPen();
		if (pen == null) {
			sendToast("No paired pen");
			// Returns before the try, so no STATE_NONE is sent in this case.
			return;
		}
		sendState(BluepenDevice.STATE_CONNECTING);
		try {
			socket = pen.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			sendState(BluepenDevice.STATE_CONNECTED);
			BluepenDevice device = BluepenDevice.getCurrent();
			if (device != null) {
				device.sendDeviceName(pen.getName());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while (!canceled && (line = reader.readLine()) != null) {
				readLine(line);
			}
		} catch (IOException e) {
			// A cancel closes the socket under the read, which is not a failure.
			if (!canceled) {
				AppLog.warn(LOG_TAG, "pen connection failed: " + e.getMessage());
				sendToast("Pen connection lost");
			}
		} finally {
			// Runs on every end of the session, so the socket is closed and STATE_NONE reported
			// after a normal end, a failure or a cancel.
			close();
			sendState(BluepenDevice.STATE_NONE);
		}
	}

	private void readLine(final String line) {

		BluepenDevice device = BluepenDevice.getCurrent();
		if (device == null) {
			return;
		}
		device.sendLine(line);
		int[] values = new int[3];
		int count = 0;
		Matcher matcher = NUMBER.matcher(line);
		while (count < 3 && matcher.find()) {
			values[count++] = Integer.parseInt(matcher.group());
		}
		// "512 300" is only passed on as text. "A512 B300 C1023 7" stores 512, 300 and 1023 and
		// notifies the listener. Any numbers after the third are ignored.
		if (count == 3) {
			device.setValues(values[0], values[1], values[2]);
			listener.updateProgress();
		}
	}

	private void sendState(final int state) {

		BluepenDevice device = BluepenDevice.getCurrent();
		if (device != null) {
			device.sendState(state);
		}
	}

	private void sendToast(final String text) {

		BluepenDevice device = BluepenDevice.getCurrent();
		if (device != null) {
			device.sendToast(text);
		}
	}

	private void close() {

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			AppLog.warn(LOG_TAG, "pen socket not closed: " + e.getMessage());
		}
	}

	/**
	 * Closes the connection; the thread then ends.
	 */
	public void cancel() {

		// The flag is set before closing, so the read that the close breaks is not reported as a
		// lost connection.
		canceled = true;
		close();
	}
}
