/*
 * Follows an incoming link. On the first resume after a fresh create it builds a DeepLinkRouter
 * from the intent data and waits 3 seconds. It then logs in with the router's token and
 * synchronizes in a background task. Back on the UI thread, a logged-in user gets the player
 * started when auto-update is enabled and is routed by the link 5 seconds later; otherwise the
 * login screen opens. Back sends the task to the background instead of closing the screen.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.deeplink.DeepLinkRouter;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.UserSession;
import pl.garrevo.sajer.sync2.SynchronizationTask;

public class Screen1Deeplink extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Read in onCreate on a fresh start only, and cleared by the resume that follows it, so the
     * link is followed once.
     */
    private Uri deeplinkUri;

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        setContentView(R.layout.screen1_deeplink);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // A restored instance, for example after rotation, does not read the link again, which
        // avoids a second login.
        if (savedInstanceState == null) deeplinkUri = getIntent().getData();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (deeplinkUri != null) {
            progressBar.setVisibility(View.VISIBLE);

            final DeepLinkRouter dlRouter = new DeepLinkRouter(this, deeplinkUri);
            // Cleared before the delayed post, so any later resume does nothing.
            deeplinkUri = null;
            final Handler handler = new Handler();
            // Sync starts 3 seconds after the first resume.
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    new DeeplinkSyncTask(handler, dlRouter).execute();
                }
            }, 3000);
        }
    }

    private class DeeplinkSyncTask extends AsyncTask<Void, Void, Void> {

        private DeepLinkRouter deeplinkRouter;
        private Handler handler;

        public DeeplinkSyncTask(Handler handler, DeepLinkRouter dlRouter) {
            this.handler = handler;
            deeplinkRouter = dlRouter;
        }

        private void launchLogin() {
            Intent intent = new Intent(Screen1Deeplink.this, Screen1Login.class);
            startActivity(intent);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("DEEPLINK_ASYNC_TASK", "started");

            // With a null token there is no login or sync; onPostExecute still checks the session,
            // so a user who was already logged in is routed anyway.
            String token = deeplinkRouter.getToken();

            if (token != null) {
                Log.d("DEEPLINK_IS_LOGGED_1", UserSession.isLoggedIn(Screen1Deeplink.this) ? "true" : "false");
                UserSession.loginByDeeplinkToken(Screen1Deeplink.this, token);
                Log.d("DEEPLINK_IS_LOGGED_2", (! UserSession.isLoggedIn(Screen1Deeplink.this)) ? "false" : "true");

                // Receives the main-thread handler created in onResume, and the third argument is
                // true.
                SynchronizationTask syncTask = new SynchronizationTask(Screen1Deeplink.this, handler, true);
                syncTask.synchronizeAll();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("DEEPLINK_ASYNC_TASK", "finished");

            // The decision rests on the stored session state, not on whether a token was present.
            if (UserSession.isLoggedIn(Screen1Deeplink.this)) {
                if (AppConfig.isPlayerAutoUpdateEnabled(Screen1Deeplink.this)) {
                    SyncLauncher.startPlayer(Screen1Deeplink.this, false);
                }
                Log.d("DEEPLINK_LAUNCH", "waiting...");
                // This handler is created in onPostExecute, which runs on the main thread, so
                // routing also runs there after 5000 ms.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Log.d("DEEPLINK_LAUNCH", "started");
                        progressBar.setVisibility(View.GONE);
                        deeplinkRouter.route(Screen1Deeplink.this);
                    }
                }, 5000);
            } else {
                progressBar.setVisibility(View.GONE);
                launchLogin();
            }
        }
    }
}
