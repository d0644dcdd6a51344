/*
 * Lists every saved server in a WebView, each with its host and a banner image whose address is
 * the server name followed by /mlibro/android/banner.png. Back and Up both start SettingsActivity
 * instead of finishing this screen.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import java.util.List;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.ServerUrl;
import pl.garrevo.sajer.sync.ServerPrefs;

public class SettingsBannerListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.settings_banner_list);
            ToolbarHelper.setupToolbarWithTitle(this, "Instances banners");
            showBanners();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    public void showBanners() {
        // Builds the whole page as one HTML string with one paragraph, image and rule per server;
        // with no servers saved, the body is empty.
        List<ServerUrl> servers = ServerPrefs.loadServers(this).getServers();
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        for (ServerUrl server : servers) {
            html.append("<p>");
            html.append(server.getHost()).append("<br>");
            html.append("<img style='border:1px solid silver;margin-top:5px' src='");
            html.append(server.getName()).append("/mlibro/android/banner.png");
            html.append("'/><p><hr>");
        }
        html.append("</body></html>");
        WebView webView = (WebView) findViewById(R.id.bannerWebView);
        // The HTML is passed in as data, not loaded from a URL, so each image is fetched from the
        // address written into its src.
        webView.loadData(html.toString(), "", "");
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
    public void onBackPressed() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
