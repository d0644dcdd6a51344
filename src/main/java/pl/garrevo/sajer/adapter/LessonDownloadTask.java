/*
 * Runs an optional sync off the main thread and then opens the lesson. doInBackground calls the
 * SynchroTask's syncAll only when a network connection is active. onPostExecute, which AsyncTask
 * runs on the main thread afterwards, calls the LessonController's startLessonPage whether or not
 * the sync ran.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.sync.LessonController;
import pl.garrevo.sajer.sync.SynchroTask;

public class LessonDownloadTask extends AsyncTask{
    private final LessonController installer;
    private final SynchroTask fetcher;

    public LessonDownloadTask(SynchroTask fetcher, LessonController installer){
        this.installer = installer;
        this.fetcher = fetcher;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (isNetworkAvailable()) {
            fetcher.syncAll();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        installer.startLessonPage();
    }
}
