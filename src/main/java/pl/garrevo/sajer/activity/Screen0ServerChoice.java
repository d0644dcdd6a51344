/*
 * Decides whether a server still has to be chosen. If the "pref_server" preference holds a value,
 * it goes straight to Screen1Login. Otherwise it lists one server entry through ServerAdapter.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.ServerAdapter;
import pl.garrevo.sajer.model.AppEntry;

public class Screen0ServerChoice extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.init(this);

        // This tests the stored preference itself, whereas AppConfig.getServerUrl falls back to
        // the default URL. The activity is not finished after startActivity, so it stays on the
        // back stack.
        if (Prefs.getString(this, "pref_server") != null) {
            startActivity(new Intent(this, Screen1Login.class));
        } else {
            setContentView(R.layout.activity_screen0_server_choice);

            ListView serverList = (ListView) findViewById(R.id.serverChoiceListView);
            Drawable multiServerLogo = ResourcesCompat.getDrawable(getResources(), R.drawable.biblio_exos_log_oldo, null);

            // The entry's URL is the same as AppConfig's defaultServerUrl.
            AppEntry entry =
                    new AppEntry(
                            getString(R.string.server_middle),
                            "https://lessons.portal.example",
                            multiServerLogo);

            ArrayList<AppEntry> entries = new ArrayList<>();
            entries.add(entry);
            ServerAdapter serverAdapter = new ServerAdapter(this, R.layout.server_view_layout, entries);
            serverList.setAdapter(serverAdapter);
        }
    }
}
