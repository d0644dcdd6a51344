/*
 * Hosts a WebconfFragment in the settings container and offers a reset action. resetSettings calls
 * WebconfFragment.resetToDefaults and then replaces the shown fragment with a fresh instance, so
 * the screen is rebuilt after the reset.
 */
package pl.garrevo.sajer.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;

public class SettingsWebconfActivity extends AppCompatActivity {

  private void resetSettings() {
    WebconfFragment.resetToDefaults(this);

    // The platform android.app.FragmentManager is used here rather than the androidx one.
    FragmentManager fm = getFragmentManager();
    fm.beginTransaction().replace(R.id.settings_container, new WebconfFragment()).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppConfig.init(this);
    super.onCreate(savedInstanceState);
    try {

      setContentView(R.layout.settings);
      ToolbarHelper.setupToolbarWithTitleRes(this, R.string.pref_label_webconf);

      FragmentManager fm = getFragmentManager();
      // replace, not add, so a recreated activity does not stack a second fragment on top of the
      // restored one.
      fm.beginTransaction().replace(R.id.settings_container, new WebconfFragment()).commit();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings_webconf_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return false;
      case R.id.webconf_reset:
        resetSettings();
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }

  }

}
