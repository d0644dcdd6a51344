package pl.garrevo.sajer.usb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import app.util.AppLog;

import pl.garrevo.sajer.smartdevice.DeviceBase;

/**
 * Wraps a UsbPenConnector for DeviceBase. consumeTouch becomes true only after the reader thread
 * starts, and false again when the pen is detached or on unregister.
 */
public class UsbPenManager extends DeviceBase {
    private UsbPenConnector penConnector = null;

    public UsbPenManager(Activity activity) {
        super(activity);
        // Connecting here means penConnector is set before any other method runs. None of them
        // null-check it.
        this.connect();
    }

     private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The old reader is stopped and a fresh connector rescans the device list. If
            // permission is still missing, connect requests it, and the answer comes back as
            // USB_PERMISSION_ACTION.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                disconnect();
                connect();
                handlePermission();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Only the pen's going stops the reader: a fresh scan no longer finds it.
                if (!new UsbPenConnector(activity).isAttached()) {
                    disconnect();
                }
            } else if (UsbPenManager.USB_PERMISSION_ACTION.equals(action)) {
                // This is the permission result. handlePermission checks again, so a denied
                // request leaves consumeTouch as it was.
                handlePermission();
            }
        }
    };

    private void connect() {
        penConnector = new UsbPenConnector(activity);
        if (penConnector.isAttached()) {
            if (!penConnector.hasPermission()) {
                penConnector.requestPermission();
            }
        }
    }

    private void handlePermission() {
        if (penConnector.isAttached()) {
            // A running reader (consumeTouch set) is not started a second time.
            if (penConnector.hasPermission() && !consumeTouch) {
                penConnector.start();
                consumeTouch = true;
            }
        }
        AppLog.debug(UsbPenManager.LOG_TAG, "consume_on_touch_event: " + consumeTouch);
    }

    /**
     * stop only clears the flag. The reader thread ends after its current read and pause.
     */
    private void disconnect() {
        penConnector.stop();
        consumeTouch = false;
    }


    private IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Must match the intent action that UsbPenConnector.requestPermission broadcasts, or the
        // permission answer never arrives here.
        filter.addAction(UsbPenManager.USB_PERMISSION_ACTION);
        return filter;
    }

    @Override
    public int getValue1() {
        return penConnector.getValue1();
    }

    @Override
    public int getValue2() {
        return penConnector.getValue2();
    }

    @Override
    public int getValue3() {
        return penConnector.getValue3();
    }

    @Override
    public void register() {
        activity.registerReceiver(usbReceiver, buildIntentFilter());
        // Starts reading at once when a pen is already attached and permitted.
        handlePermission();
    }

    @Override
    public void unregister() {
        activity.unregisterReceiver(usbReceiver);
        disconnect();
    }

    public boolean isPenAttached() {
        return penConnector.isAttached();
    }

    /**
     * The same string is used in UsbPenConnector.requestPermission. Keep the two equal.
     */
    private static final String USB_PERMISSION_ACTION = "com.android.example.USB_PERMISSION";
    private static final String LOG_TAG = "SMARTDEVICE_USB";
}
