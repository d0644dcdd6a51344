// Stand-in for the Bluetooth pen: a paired HC-05 serial module sending its readings as text lines.
package stubs.pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Paired through Robolectric's Bluetooth shadows. Once the app's serial socket is connected it sends
 * "A B C" every 50 ms; when the socket is closed it stops and ends the stream.
 */
public class BluetoothPen extends Thread {

	public volatile int a, b, c;
	private final BluetoothDevice device;

	public BluetoothPen(int a, int b, int c) {
		this.a = a;
		this.b = b;
		this.c = c;
		device = ShadowBluetoothDevice.newInstance("00:14:03:05:59:A1");
		shadowOf(device).setName("HC-05");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		setDaemon(true);
	}

	/** The socket the app connects: the shadows hand out one for every device. */
	public BluetoothSocket socket() throws IOException {
		return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	@Override
	public void run() {
		try {
			BluetoothSocket socket = socket();
			while (!socket.isConnected()) {
				Thread.sleep(20);
			}
			OutputStream out = shadowOf(socket).getInputStreamFeeder();
			while (socket.isConnected()) {
				out.write((a + " " + b + " " + c + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(50);
			}
			out.close();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
