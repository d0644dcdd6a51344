/*
 * Shows live pen sensor readings while the screen is visible. onCreate builds a UsbPenManager as
 * the device and routes touches on the test area to its touch listener. onStart starts the device
 * and a background thread that every 100 ms copies sensors P, A, B and C into four progress bars.
 * onStop stops the device and clears the volatile polling flag, so the thread's loop exits after
 * its current pass.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.util.AppLog;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.smartdevice.DeviceBase;
import pl.garrevo.sajer.usb.UsbPenManager;

public class SettingsSmartPenActivity extends AppCompatActivity {

  private DeviceBase sensor;

  /**
   * Volatile so the polling thread sees the change that stopPolling makes on the main thread.
   */
  private volatile boolean polling = false;
  private ProgressBar sensorABar;
  private ProgressBar sensorBBar;
  private ProgressBar sensorCBar;
  private ProgressBar sensorPBar;

  private void startPolling() {
    polling = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        AppLog.debug("MLIBRO", "smart_pen_test: started");
        while (polling) {
          // A bar is updated only when its value differs from the sensor reading, so an unchanged
          // reading causes no setProgress call.
          if (sensorPBar.getProgress() != sensor.getSensorP()) {
            sensorPBar.setProgress(sensor.getSensorP());
          }
          if (sensorABar.getProgress() != sensor.getSensorA()) {
            sensorABar.setProgress(sensor.getSensorA());
          }
          if (sensorBBar.getProgress() != sensor.getSensorB()) {
            sensorBBar.setProgress(sensor.getSensorB());
          }
          if (sensorCBar.getProgress() != sensor.getSensorC()) {
            sensorCBar.setProgress(sensor.getSensorC());
          }

          // With a 100 ms pause per pass, the bars refresh at most about ten times a second.
          SystemClock.sleep(100);
        }
        AppLog.debug("MLIBRO", "smart_pen_test: ended");
      }
    }).start();
  }

  private void stopPolling() {
    polling = false;
  }

  @Override
  public void onBackPressed() {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppConfig.init(this);
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.settings_smart_pen);
      ToolbarHelper.setupToolbarWithTitleRes(this, R.string.pref_label_smartpen);

      sensorABar = (ProgressBar) findViewById(R.id.sensorA);
      sensorABar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

      sensorBBar = (ProgressBar) findViewById(R.id.sensorB);
      sensorBBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AA00"), PorterDuff.Mode.SRC_IN);

      sensorCBar = (ProgressBar) findViewById(R.id.sensorC);
      sensorCBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

      // The P bar keeps its default colour, while A, B and C are tinted red, green and blue.
      sensorPBar = (ProgressBar) findViewById(R.id.sensorP);

      // sensor is assigned only here; onStart and onStop both call into it.
      this.sensor = new UsbPenManager(this);
      findViewById(R.id.testArea).setOnTouchListener(sensor.getTouchListener());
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
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    try {
      sensor.start();
      startPolling();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      // The device is stopped before the flag is cleared, so the loop may read it once more before
      // exiting.
      sensor.stop();
      stopPolling();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

}
