// Stand-in for the USB smart pen, answering through Robolectric shadows (a test names them in @Config).
package stubs.pen;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.nio.ByteBuffer;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * A device with one interface of class 0, subclass 0 and an interrupt OUT and IN endpoint. To the
 * command byte 0x52 on OUT it answers one 64-byte packet on IN: sensors A, B, C little-endian in
 * bytes 1-6. Robolectric's own USB shadows serve one request at a time and only read, so this pen
 * brings its own for UsbRequest and requestWait, and the user's "yes" to the permission dialog.
 */
public class UsbPen {

	public static volatile int a, b, c;
	/** Commands the pen has received. */
	public static volatile int commands;
	private static volatile boolean answering;
	private static volatile UsbRequest completed;

	/** Plugs the pen in, without permission for the app. */
	public static UsbDevice plugIn(Context context) {
		UsbInterface pen = new UsbInterface(0, 0, "pen", 0, 0, 0);
		pen.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
		UsbConfiguration configuration = new UsbConfiguration(1, "pen", 0, 50);
		configuration.setInterfaces(new Parcelable[] {pen});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Stand-in",
				"Smart pen", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		commands = 0;
		Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
		return device;
	}

	@Implements(UsbManager.class)
	public static class Manager extends ShadowUsbManager {
		/** The system's permission dialog, answered yes once the app is back on its main thread. */
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent answer) {
			new Handler(Looper.getMainLooper()).post(() -> {
				grantPermission(device);
				try {
					answer.send();
				} catch (PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {
		@Implementation
		protected UsbRequest requestWait() {
			UsbRequest request = completed;
			completed = null;
			return request;
		}
	}

	@Implements(UsbRequest.class)
	public static class Request {
		@RealObject
		private UsbRequest self;
		private boolean in;

		@Implementation
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			in = endpoint.getDirection() == UsbConstants.USB_DIR_IN;
			return true;
		}

		/** Completes at once, as requestWait then reports; an IN without a command stays unanswered. */
		@Implementation
		protected boolean queue(ByteBuffer buffer, int length) {
			if (!in) {
				commands++;
				answering = buffer.get(0) == 0x52;
				completed = self;
			} else if (answering) {
				answering = false;
				byte[] packet = buffer.array();
				int[] values = {a, b, c};
				for (int i = 0; i < 3; i++) {
					packet[1 + 2 * i] = (byte) values[i];
					packet[2 + 2 * i] = (byte) (values[i] >> 8);
				}
				completed = self;
			}
			return true;
		}

		@Implementation
		protected void close() {
		}
	}
}
