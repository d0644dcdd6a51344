/*
 * Shows the registration page in a WebView with JavaScript enabled, loading the URL passed in the
 * "intent_register_url" extra. The progress bar is hidden when a page finishes loading. The
 * toolbar home button acts as Back.
 */
package pl.garrevo.sajer.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;

public class Screen1Register extends AppCompatActivity {

    private ProgressBar progressBar;

    private class RegisterWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden after the first finished page and is never shown again for later
            // navigation in the view.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate so the locale applies to the inflated layout.
        AppConfig.init(this);

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.screen1_register);
            ToolbarHelper.setupToolbarWithTitleRes(this, R.string.register);

            // The extra is null if the caller did not set it.
            String registerUrl = getIntent().getStringExtra("intent_register_url");

            WebView webView = (WebView) findViewById(R.id.register_webkit);
            webView.setWebViewClient(new RegisterWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);

            // progressBar is assigned before loadUrl so that the client's onPageFinished finds it
            // set.
            progressBar = (ProgressBar) findViewById(R.id.register_webprogress);

            webView.loadUrl(registerUrl);

        } catch (Exception ex) {
            new LoggedException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home arrow is handled as Back and consumed here; other items go to the
            // superclass.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
