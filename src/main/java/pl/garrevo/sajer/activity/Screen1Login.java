/*
 * Login screen, also used as the app's launch router. onCreate branches three ways. A logged-in
 * user sees the screen, background services start and Screen1Tabs opens. On a first run without
 * the wizard flag, the screen is built, the flag is set and the server choice opens. Otherwise
 * only the login form is shown. LoginTask checks the credentials off the UI thread: success goes
 * to the tabs, failure shows a toast. Every resume after the first recreates the activity, which
 * runs the branching again.
 */
package pl.garrevo.sajer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import java.io.File;

import app.request.DownloadRequest;
import app.error.LoggedException;
import app.util.ImageLoader;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.ServerUrl;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.BannerImage;
import pl.garrevo.sajer.sync.ServerPrefs;
import pl.garrevo.sajer.sync.UserSession;
import pl.garrevo.sajer.sync.WizardState;

public class Screen1Login extends AppCompatActivity {

    /**
     * False only for the first onResume of an instance; recreate builds a new instance where it
     * starts false again.
     */
    private boolean resumed = false;
    private EditText usernameField;
    private EditText passwordField;
    private MainDrawer navigation;
    private ServerUrl serverInfo;

    /**
     * One dialog shared by both popups; each call replaces its content view.
     */
    Dialog popupDialog;

    /**
     * Runs on every goToTabs: from onCreate and after a successful login.
     */
    private void initServices() {
        SyncLauncher.startSynchro(this, false, true);
        if (AppConfig.isPlayerAutoUpdateEnabled(this)) {
            SyncLauncher.startPlayer(this, false);
        }
        SyncLauncher.startUserProfileUpdate(this);
    }

    private void goToTabs() {
        initServices();

        // Screen1Tabs is started without finishing this activity; coming back here triggers the
        // recreate in onResume, which leads to the tabs again while the user is logged in.
        Intent intent = new Intent(Screen1Login.this, Screen1Tabs.class);
        startActivity(intent);
    }

    private void loadBanner() {
        // BannerImage supplies both the remote URL and the local file, and ImageLoader loads that
        // download request into the banner view.
        ImageView banner = (ImageView) findViewById(R.id.screen1_banner);
        BannerImage bannerImage = new BannerImage();
        String url = bannerImage.getUrl();
        File file = bannerImage.getFile();
        DownloadRequest downloadRequest = new DownloadRequest(url, file);
        ImageLoader.getInstance(this).load(downloadRequest, banner);
    }

    private void showLoginInfo() {
        String loginInfo = getString(R.string.login_info);
        ((TextView)findViewById(R.id.screen1_login_info)).setText(loginInfo);
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first. Otherwise the task goes to the background instead of
        // finishing, so the login screen stays as the root.
        if (navigation.isDrawerOpen()) {
            navigation.closeDrawer();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate so the locale applies to the inflated layout.
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        popupDialog = new Dialog(this);

        // Any exception during setup is only logged, which can leave the screen partly built.
        try {
            if (UserSession.isLoggedIn(this)) {
                setContentView(R.layout.screen1_login);
                navigation = new MainDrawer(this, 0);
                ToolbarHelper.setupToolbarWithTitleRes(this, R.string.app_name);

                usernameField = (EditText) findViewById(R.id.username);
                passwordField = (EditText) findViewById(R.id.password);

                serverInfo = ServerPrefs.getCurrentServer(this);
                ((TextView)findViewById(R.id.screen1_label_copyright)).setText("");
                ((TextView)findViewById(R.id.loginLink)).setText("");

                showLoginInfo();
                loadBanner();
                goToTabs();
            } else {
                if (!WizardState.isWizardInitialized(this)) {
                    setContentView(R.layout.screen1_login);
                    navigation = new MainDrawer(this, 0);
                    ToolbarHelper.setupToolbarWithTitleRes(this, R.string.app_name);

                    usernameField = (EditText) findViewById(R.id.username);
                    passwordField = (EditText) findViewById(R.id.password);

                    serverInfo = ServerPrefs.getCurrentServer(this);
                    ((TextView) findViewById(R.id.screen1_label_copyright)).setText("");
                    ((TextView) findViewById(R.id.loginLink)).setText("");
                    showLoginInfo();
                    loadBanner();

                    Intent intent = new Intent(Screen1Login.this, Screen0ServerChoice.class);
                    // The flag is set before the server choice opens, so the choice opens only
                    // once; later launches take the third branch. Screen0ServerChoice itself
                    // returns here when a server is stored.
                    WizardState.setWizardInitialized(this);
                    startActivity(intent);

                } else {

                    setContentView(R.layout.screen1_login);
                    navigation = new MainDrawer(this, 0);
                    ToolbarHelper.setupToolbarWithTitleRes(this, R.string.app_name);

                    usernameField = (EditText) findViewById(R.id.username);
                    passwordField = (EditText) findViewById(R.id.password);

                    serverInfo = ServerPrefs.getCurrentServer(this);
                    ((TextView) findViewById(R.id.screen1_label_copyright)).setText("");
                    ((TextView) findViewById(R.id.loginLink)).setText("");
                    showLoginInfo();
                    loadBanner();
                }
            }
        } catch (Exception ex) {
            new LoggedException(ex);
        }
    }

    public void onLoginButtonClick(View v) {
        // Both values are trimmed, so spaces at the ends of a password are dropped before login.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        LoginTask loginTask = new LoginTask();
        // The thread pool executor lets login run in parallel with other AsyncTasks instead of
        // queuing on the serial executor.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        navigation.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    public void onRegisterButtonClick(View v) {
        // Uses the current server, listed or not, and opens the page in an external browser, not
        // in Screen1Register.
        String registerUrl = AppConfig.getServerUrl() + "/user/custom_register";
        Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
        startActivity(registerIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (resumed) {
            // For example, coming back from Screen1Tabs or the server choice reruns onCreate,
            // which reads the login and wizard state again.
            recreate();
        }
        resumed = true;
    }

    public void showPopupWithENT(View v) {
        popupDialog.setContentView(R.layout.screen1_with_ent_popup);
        Button closeButton = (Button) popupDialog.findViewById(R.id.ent_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        // A transparent window background leaves only the popup layout's own drawing visible.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.show();
    }

    public void showPopupWithoutENT(View v) {
        popupDialog.setContentView(R.layout.screen1_without_ent_popup);
        Button closeButton = (Button) popupDialog.findViewById(R.id.ent_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.show();

        TextView label = (TextView) popupDialog.getWindow().findViewById(R.id.login_popup_msg_without_ent);
        // LinkMovementMethod makes the links in the message clickable.
        label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LoginTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                String username = params[0];
                String password = params[1];
                // A thrown exception leaves result false, so the user sees the same
                // wrong-authorization toast as for bad credentials.
                result = UserSession.login(Screen1Login.this, username, password);
            } catch (Exception ex) {
                new LoggedException(ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    goToTabs();
                } else {
                    Toast.makeText(Screen1Login.this, getString(R.string.wrong_authorization), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                new LoggedException(ex);
            }
        }
    }
}
