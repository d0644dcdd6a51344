/*
 * A test screen for a pen device. It shows the connection status in the toolbar subtitle, passes
 * touches on a test area to the device, and shows four sensor readings as progress bars.
 * BluepenFactory builds the device with messageHandler, which receives state, log, device-name and
 * toast messages, while the device calls updateProgress through BluepenListener to refresh the
 * bars. onStart starts the device and a connection thread and onStop stops both, so the link is
 * held only while the screen is visible.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.bluepen.BluepenDevice;
import pl.garrevo.sajer.bluepen.BluepenFactory;
import pl.garrevo.sajer.smartdevice.DeviceBase;
import pl.garrevo.sajer.bluepen.connection.BluepenConnectThread;
import pl.garrevo.sajer.bluepen.connection.BluepenListener;
import pl.garrevo.sajer.bluepen.connection.BluepenSetup;

public class SettingsBluepenActivity extends AppCompatActivity
        implements BluepenListener {

    /**
     * Created in onCreate and used by onStart, onStop and updateProgress.
     */
    private DeviceBase bluepenDevice;
    private ProgressBar sensorABar;
    private ProgressBar sensorBBar;
    private ProgressBar sensorCBar;
    private ProgressBar sensorPBar;
    /**
     * Non-null only between startConnection and stopConnection.
     */
    private BluepenConnectThread connectionThread;

    private void setSubtitle(String subtitle) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    private void startConnection() {
        // The null check keeps repeated onStart calls from starting a second thread.
        if (connectionThread == null) {
            connectionThread = new BluepenConnectThread(this);
            connectionThread.start();
        }
    }

    private void stopConnection() {
        // Clears the field after cancel so that the next startConnection creates a new thread.
        if (connectionThread != null) {
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    // Receives connection state, log and toast messages from the pen device
    private final Handler messageHandler = new Handler() {
        // Created with the no-argument constructor while the activity is being built, so messages
        // are handled on the main looper and may update views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // connection state change
                    // arg1 values not listed here leave the subtitle unchanged.
                    switch (msg.arg1) {
                        case BluepenDevice.STATE_CONNECTED:
                            setSubtitle("Connected to HC-05");
                            break;
                        case BluepenDevice.STATE_CONNECTING:
                            setSubtitle("Connecting...");
                            break;
                        case 1:
                        case BluepenDevice.STATE_NONE:
                            setSubtitle("Not connected");
                            break;
                    }
                    break;
                }
                case 2: { // log line
                    Log.i("SMARTDEVICE_BT", (String) msg.obj);
                    break;
                }
                case 4: { // connected device name
                    String deviceName = msg.getData().getString("device_name");
                    SettingsBluepenActivity activity = SettingsBluepenActivity.this;
                    if (activity != null) {
                        String text = "Connected to " + deviceName;
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 5: { // toast text
                    SettingsBluepenActivity activity = SettingsBluepenActivity.this;
                    if (activity != null) {
                        String text = msg.getData().getString("toast");
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void updateProgress() {
        if (sensorABar.getProgress() != bluepenDevice.getSensorA()) {
            sensorABar.setProgress(bluepenDevice.getSensorA());
        }
        if (sensorBBar.getProgress() != bluepenDevice.getSensorB()) {
            sensorBBar.setProgress(bluepenDevice.getSensorB());
        }
        if (sensorCBar.getProgress() != bluepenDevice.getSensorC()) {
            sensorCBar.setProgress(bluepenDevice.getSensorC());
        }
        if (sensorPBar.getProgress() != bluepenDevice.getSensorP()) {
            sensorPBar.setProgress(bluepenDevice.getSensorP());
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.settings_blue_pen);
            ToolbarHelper.setupToolbarWithTitleRes(this, R.string.pref_label_bluepen);
            sensorABar = (ProgressBar) findViewById(R.id.sensorA);
            // SRC_IN tints each progress drawable: A red, B green, C blue, while P keeps its
            // default colour.
            sensorABar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            sensorBBar = (ProgressBar) findViewById(R.id.sensorB);
            sensorBBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AA00"), PorterDuff.Mode.SRC_IN);
            sensorCBar = (ProgressBar) findViewById(R.id.sensorC);
            sensorCBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
            sensorPBar = (ProgressBar) findViewById(R.id.sensorP);
            // The handler is passed in so that the device can send state, log and toast messages
            // back to this screen.
            bluepenDevice = BluepenFactory.create(this, messageHandler);
            View testArea = findViewById(R.id.testArea);
            // Touches on the test area go straight to the device's own listener.
            testArea.setOnTouchListener(bluepenDevice.getTouchListener());
            BluepenSetup.setup();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            bluepenDevice.start();
            startConnection();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            bluepenDevice.stop();
            stopConnection();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }
}
