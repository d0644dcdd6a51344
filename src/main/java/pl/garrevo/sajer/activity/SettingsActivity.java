/*
 * Shows the settings screen by placing a new SettingsFragment into settings_container through the
 * framework FragmentManager. Back and the toolbar Up button both start Screen1Login instead of
 * returning to the previous screen, and setup errors are logged rather than thrown.
 */
package pl.garrevo.sajer.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Screen1Login.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.settings);
            ToolbarHelper.setupToolbarWithTitleRes(this, R.string.settings);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new SettingsFragment();
            transaction.replace(R.id.settings_container, fragment);
            transaction.commit();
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
}
