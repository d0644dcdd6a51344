/*
 * Finds a USB device with a matching interface, asks the user for permission, and polls the device
 * on its own thread for three integer readings. The constructor scans once and keeps the first
 * match in device and usbInterface; hasPermission, requestPermission and isAttached all depend on
 * that scan. start launches run, which opens the device, claims the interface and reads through
 * UsbPenTransfer into value1–value3 until stop clears running. The getters return the latest
 * readings.
 */
package pl.garrevo.sajer.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import app.error.LoggedException;
import app.util.AppLog;

public class UsbPenConnector implements Runnable {
    public UsbPenConnector(Activity activity) {
        super();
        this.activity = activity;
        this.running = false;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.device = null;
        this.usbInterface = null;
        try {
            // The first device with a qualifying interface wins. If none qualifies, device and
            // usbInterface stay null and isAttached reports false.
            for (UsbDevice usbDevice : this.usbManager.getDeviceList().values()) {
                if (usbDevice != null) {
                    UsbInterface intf = this.findInterface(usbDevice);
                    if (intf != null) {
                        this.device = usbDevice;
                        this.usbInterface = intf;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(UsbPenConnector.LOG_TAG, "Not supported on emulator API >= 21; " + e.getMessage());
        }
    }

    private UsbInterface findInterface(UsbDevice device) {
        UsbInterface usbInterface = null;
        int interfaceCount = device.getInterfaceCount();
        for (int i = 0; i < interfaceCount; ++i) {
            UsbInterface intf = device.getInterface(i);
            // An interface qualifies only when both its class and subclass are 0; the first such
            // interface on the device is used.
            if (intf.getInterfaceClass() == 0 && intf.getInterfaceSubclass() == 0) {
                usbInterface = intf;
                break;
            }
        }
        return usbInterface;
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public int getValue3() {
        return value3;
    }

    public boolean hasPermission() {
        if (device != null) {
            return usbManager.hasPermission(this.device);
        } else {
            return false;
        }
    }

    public boolean isAttached() {
        boolean attached = (this.device != null && this.usbInterface != null);
        AppLog.debug(UsbPenConnector.LOG_TAG, "pen attached: " + attached);
        return attached;
    }

    public void requestPermission() {
        if (this.device != null) {
            Context context = this.activity.getApplicationContext();
            // The broadcast action matches UsbPenManager's USB_PERMISSION_ACTION, which is how the
            // user's answer reaches handlePermission.
            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    0,
                    new Intent("com.android.example.USB_PERMISSION"),
                    0
            );
            usbManager.requestPermission(this.device, pending);
        }
    }

    public void start() {
        // Each call starts a new thread, and nothing here prevents two readers on one device.
        // Callers track whether one already runs, as UsbPenManager does with consumeTouch.
        new Thread(this).start();
    }

    public void stop() {
        // The reader sees this at its next loop check, after finishing the current read and pause.
        // It then releases the interface and closes the connection.
        running = false;
    }

    @Override
    public void run() {
        try {
            this.running = true;
            boolean permission = this.hasPermission();
            AppLog.debug(UsbPenConnector.LOG_TAG, "pen has permission: " + permission);
            if (permission) {
                UsbDeviceConnection connection = this.usbManager.openDevice(this.device);
                if (connection != null && this.usbInterface != null) {
                    // With force false, claimInterface does not detach a kernel driver already
                    // bound to the interface.
                    if (connection.claimInterface(this.usbInterface, false)) {
                        AppLog.debug(UsbPenConnector.LOG_TAG, "pen connected");
                        // The UsbPenTransfer constructor throws IllegalArgumentException when the
                        // interface lacks an interrupt endpoint in either direction. That reaches
                        // the catch below, which clears running.
                        UsbPenTransfer transfer = new UsbPenTransfer(connection, this.usbInterface);
                        AppLog.debug(UsbPenConnector.LOG_TAG, "pen started");
                        while(this.running) {
                            int[] values = transfer.readValues();
                            this.value1 = values[0];
                            this.value2 = values[1];
                            this.value3 = values[2];
                            // A 32 ms pause plus the transfer time means the readings refresh at
                            // most about 31 times per second.
                            SystemClock.sleep(UsbPenConnector.TRANSFER_PAUSE);
                        }
                        AppLog.debug(UsbPenConnector.LOG_TAG, "pen stopped");
                        connection.releaseInterface(this.usbInterface);
                        connection.close();
                        AppLog.debug(UsbPenConnector.LOG_TAG, "pen disconnected");
                    } else {
                        AppLog.info(UsbPenConnector.LOG_TAG, "pen not connected");
                    }
                } else {
                    AppLog.info(UsbPenConnector.LOG_TAG, "pen not connected");
                }
            } else {
                AppLog.info(UsbPenConnector.LOG_TAG, "pen has no permission");
            }
        } catch (Exception e) {
            this.running = false;
            new LoggedException(e);
        }
    }

    private Activity activity;
    private UsbManager usbManager;
    private UsbDevice device;
    private UsbInterface usbInterface;
    /**
     * Volatile, so the loop in run sees a stop called from another thread.
     */
    private volatile boolean running;
    private int value1 = 0;
    private int value2 = 0;
    private int value3 = 0;
    public  final static int TRANSFER_PAUSE = 32; // ms

    private static final String LOG_TAG = "SMARTDEVICE_USB";
}
