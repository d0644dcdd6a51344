/*
 * Talks to the pen over a claimed USB interface using interrupt transfers. Each read sends a
 * one-byte command on the OUT endpoint, then waits for a 64-byte packet on the IN endpoint and
 * decodes three 16-bit values from it. The constructor finds both endpoints and prepares one
 * reusable IN request and buffer, so readValues is for one thread at a time.
 */
package pl.garrevo.sajer.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import app.util.AppLog;

import java.nio.ByteBuffer;

public class UsbPenTransfer {
    public UsbPenTransfer(UsbDeviceConnection connection, UsbInterface usbInterface) {
        this.packetSize = 64;
        this.connection = connection;
        this.buffer = ByteBuffer.allocate(this.packetSize);
        this.findEndpoints(usbInterface);
        this.request = new UsbRequest();
        this.request.initialize(this.connection, this.inEndpoint);
    }

    private void findEndpoints(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
            // Only interrupt endpoints count; if several share a direction, the last one found is
            // kept.
            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    this.outEndpoint = usbEndpoint;
                } else {
                    this.inEndpoint = usbEndpoint;
                }
            }
        }
        if (this.outEndpoint == null || this.inEndpoint == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }
    }

    private boolean sendCommand(int command) {
        boolean result = false;
        // one command at a time
        synchronized(this) {
            if (this.connection != null) {
                byte[] data = new byte[1];
                data[0] = (byte) command;
                ByteBuffer buffer = ByteBuffer.wrap(data);
                UsbRequest request = new UsbRequest();
                if (request.initialize(this.connection, this.outEndpoint)) {
                    request.queue(buffer, 1);
                    // requestWait returns whichever queued request finished, so success requires
                    // it to be this one.
                    if (this.connection.requestWait() == request) {
                        result = true;
                    } else {
                        AppLog.info(UsbPenTransfer.LOG_TAG, "send to endpointOut failed");
                    }
                }
                // The request is closed whether or not it was initialized or completed.
                request.close();
            }
        }
        return result;
    }

    // little-endian: low byte first
    private int combineBytes(byte loByte, byte hiByte) {
        // Masking with 0xFF stops sign extension. For example, lo 0x34 and hi 0x12 give 0x1234 =
        // 4660, and lo 0xFF stays 255 instead of -1, so results range from 0 to 65535.
        return (loByte & 0xFF) | ((hiByte & 0xFF) << 8);
    }

    public int[] parseValues(ByteBuffer buffer) {
        // Byte 0 is skipped; bytes 1 to 6 hold the three values, read from the backing array at
        // fixed positions regardless of the buffer's position.
        byte value1lo = buffer.array()[1];
        byte value1hi = buffer.array()[2];
        byte value2lo = buffer.array()[3];
        byte value2hi = buffer.array()[4];
        byte value3lo = buffer.array()[5];
        byte value3hi = buffer.array()[6];
        int value1 = this.combineBytes(value1lo, value1hi);
        int value2 = this.combineBytes(value2lo, value2hi);
        int value3 = this.combineBytes(value3lo, value3hi);
        return new int[] { value1, value2, value3 };
    }

    public int[] readValues() {
        // The command's result is ignored; the read is queued even if the send failed.
        this.sendCommand(0x52);
        this.request.queue(this.buffer, this.packetSize);
        if (this.connection.requestWait() == this.request) {
            return this.parseValues(this.buffer);
        }
        AppLog.info(UsbPenTransfer.LOG_TAG, "request to endpointIn failed, exiting");
        // On failure the caller gets zeros, and the loop in UsbPenConnector keeps running.
        return new int[] { 0, 0, 0 };
    }

    private final UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbRequest request;
    private ByteBuffer buffer;
    private int packetSize;

    private static final String LOG_TAG = "SMARTDEVICE_USB";
}
