/*
 * Ties one lesson to the screen that shows it, covering downloads, launching the local player and
 * deleting installed files. downloadLesson checks free space and, on mobile data without full
 * downloads, asks first. The confirmed path runs DownloadLessonTask, which checks the connection
 * in the background and then hands the download to SyncLauncher.startDownload. The public
 * lesson.selected flag and lesson.downloadTask are state that the screens share. They are set when
 * a download starts and cleared by cancelDownload and by each task's onPostExecute. launchPlayer
 * opens Screen5Web on a localhost URL. DeleteLessonTask removes the lesson directory and
 * broadcasts install-finished.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.DirDeleter;
import app.util.FileUtil;
import app.util.HttpHelper;
import app.util.Prefs;
import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.activity.Screen5Web;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.service.SyncLauncher;

/**
 * LessonController handles all operations for specific lesson.
 */
public class LessonController 
{
    private Context context;
    /**
     * Public so screens can read it directly; its selected and downloadTask fields are changed
     * from the UI callbacks and the tasks below.
     */
    public Lesson lesson;
    /**
     * Passed on unchanged to Screen5Web as the sync item extra.
     */
    private SyncItem origin;

    public LessonController(Context context, Lesson lesson, SyncItem origin)
    {
        this.context = context;
        this.lesson = lesson;
        this.origin = origin;
    }
    
    /**
     * Kopiuje plik start.html do podanego katalogu lekcji
     */
    private void copyStartPage()
    {
        try
        {
            InputStream in = context.getResources().openRawResource(R.raw.start);
            OutputStream out = new FileOutputStream(lesson.getStartPage()); 
            FileUtil.copy(in, out);
        }
        catch (Exception ex)
        {
            new LoggedException(ex);
        }
    }
    
    /**
     * Metoda zwraca wartość domyślnej strony startowej dla lekcji
     */
    private String defaultStartPage()
    {
        return "0";
    }

    /**
     * Anuluje pobieranie
     */
    public void cancelDownload()
    {
        lesson.selected = false;
        // Cancels the task stored by startDownloadTask, using cancel(true) so a running
        // doInBackground may be interrupted.
        lesson.downloadTask.cancelTask();
    }

    /**
     * Metoda uruchamia lekcję offline
     */
    public void startLessonOffline()
    {
        // Resets the lesson's downloaded flag, which startLessonIfReady tests, before the player
        // opens.
        lesson.setDownloaded(false);
        startLessonPage();
    }
    
    /**
     * Metoda uruchamia lekcję, jeśli jest pobrana.
     */
    public void startLessonIfReady() 
    {
        if (lesson.isDownloaded())
            startLessonOffline();
    }

    /**
     * Metoda uruchamia pobieranie
     */
    public void downloadLesson() 
    {
        lesson.selected = true;
        // The session refresh runs on the caller's thread before the space check and any dialog.
        UserSession.refreshSession(AppConfig.getContext());
        
        // Checks the lesson's expected size before anything is downloaded; with too little space
        // only a toast and a log entry follow.
        if (AppConfig.hasSpace(lesson.getExpectedSize()))
        {
        
            try
            {
                // On a mobile network with full downloads off, the user must confirm through the
                // dialog below; otherwise the task starts directly.
                boolean fullDownload = AppConfig.isFullLessonDownload(context);
                // spytaj, czy pobierać
                if (HttpHelper.isMobileNetwork(context) && !fullDownload)
                {
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            lesson.selected = true;
                            // Starts the task, then refreshes whichever of the two screens hosts
                            // the dialog; any other context gets no refresh.
                            startDownloadTask();
                            if (context instanceof Screen2Table)
                            {
                                Screen2Table screen = (Screen2Table) context;
                                screen.tocAdapter.notifyDataSetChanged();
                            }
                            else if (context instanceof Screen4Lesson)
                            {
                                ((Screen4Lesson) context).updateButtons();
                            }
                        }
                    };
                    DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Undoing the selection on cancel; on Screen2Table the progressAdapter
                            // is refreshed here, not the tocAdapter.
                            lesson.selected = false;
                            if (context instanceof Screen2Table)
                            {
                                Screen2Table screen = (Screen2Table) context;
                                screen.progressAdapter.notifyDataSetChanged();
                            }
                            else if (context instanceof Screen4Lesson)
                            {
                                ((Screen4Lesson) context).updateButtons();
                            }
                        }
                    };
                    String title = context.getString(R.string.attention);
                    String message = context.getString(R.string.download_using_mobile_data);
                    DialogUtils.createOkCancelDialog(context, title, message, positive, negative).show();
                }
                else
                {
                    lesson.selected = true;
                    startDownloadTask();
                }
            }
            catch (Exception ex)
            {
                new LoggedException(ex);
            }
        }
        else 
        {
            Toast.makeText(context, context.getString(R.string.no_available_space), Toast.LENGTH_SHORT).show();
            AppLog.info("MLIBRO", context.getString(R.string.no_available_space));
        }
    }
    
    /**
     * Metoda wywołuje stronę startową lekcji. 
     */
    public void startLessonPage()
    {
        // Always opens at page "0", the value of defaultStartPage.
        launchPlayer(defaultStartPage());
    }
    
    /**
     * Metoda uruchamia player z podaną stroną startową
     * 
     * @param startPageUrl
     */
    public void launchPlayer(String startPageUrl)
    {
        PlayerUpdater playerUpdater = new PlayerUpdater(context);
        
        // Without the player nothing opens; the user only sees a toast.
        if (playerUpdater.hasPlayer())
        {
            // The start page is rewritten from the raw resource on every launch, before the URL
            // pointing at it is built.
            copyStartPage();
            String serverUrl = "http://localhost:8081";
            Intent intent = new Intent(context, Screen5Web.class);
            intent.putExtra("mlibro.key.lesson.start_url", serverUrl + lesson.getStartPage().getPath());
            intent.putExtra("URL_FOR_CHROME", lesson.getRemoteUrl());
            intent.putExtra("mlibro.key.lesson.start_page", startPageUrl);
            // The page count, the remote URL and the origin item travel with the intent next to
            // the start URL and page.
            intent.putExtra("mlibro.key.lesson.pages", lesson.getPageCount());
            intent.putExtra(SyncItem.EXTRA_SYNCHRO_ITEM, origin);
            context.startActivity(intent);
        }
        else 
        {
            Toast.makeText(context, context.getString(R.string.player_not_installed), Toast.LENGTH_SHORT).show();
            AppLog.info("MLIBRO", "Player is not installed");
        }
    }

       
    /**
     * Wyświetla dialog i pyta o decyzję deinstalacji.
     */
    public void confirmUninstall()
    {
        try
        {
            // Deletion only begins from the positive button; the negative listener is null, so
            // dismissing does nothing.
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    startDeleteTask();
                }
            };

            DialogInterface.OnClickListener negative = null;
            String title = context.getString(R.string.uninstall_title);
            String message = context.getString(R.string.uninstall_message);
            DialogUtils.createOkCancelDialog(context, title, message, positive, negative).show();
        }
        catch (Exception ex)
        {
            new LoggedException(ex);
        }
    }

    /**
     * Uruchamia wątek w celu pobierania lekcji
     */
    public void startDownloadTask()
    {
        // Kept on the lesson so cancelDownload can reach this same task later.
        lesson.downloadTask = new DownloadLessonTask();
        lesson.downloadTask.execute();
    }
    
    /**
     * Uruchamia wątek w celu kasowania lekcji
     */
    public void startDeleteTask()
    {
        new DeleteLessonTask().execute();
    }
    
    /**
     * Metoda sprawdza czy lekcja nadaje się do upgrade'u.
     * 
     * Sprawdza czy nazwa pliku zapisana w ustawieniach jest różna od
     * nazwy pliku lekcji.
     * 
     * @return true - jest potrzebny
     */
    public boolean isUpdateNeeded()
    {
        // The stored name is the one the installers write after a successful install. For example,
        // a stored "a_v1.zip" against a server "a_v2.zip" gives true.
        String serverFileName = lesson.getFileName();
        String localFileName = Prefs.getString(context, "lesson.url.id." + lesson.getId());
        if (localFileName != null)
        {
            return !localFileName.equals(serverFileName);
        }
        // Nothing was stored yet, so no update is reported.
        return false;
    }

    
    /**
     * DeleteLessonTask wykonuje kasowanie w tle.
     */
    private class DeleteLessonTask extends AsyncTask<Void, Void, Boolean> 
    {
        protected Boolean doInBackground(Void... params)
        {
            // The boolean from DirDeleter decides in onPostExecute whether the finished broadcast
            // goes out.
            return DirDeleter.delete(context, lesson.getDirectory(), true);
        }
        
        protected void onPostExecute(Boolean success)
        {
            // The selection is cleared whether deletion succeeded or not; only success sends the
            // same install-finished action the installers use.
            lesson.selected = false;
            try
            {
                if (success)
                {
                    Intent intent = new Intent("mlibro.action.lesson.install.finished")
                            .putExtra("mlibro.key.notify.item.id", lesson.getId());
                    AndroidUtils.sendBroadcast(context, intent);
                }
            }
            catch (Exception ex)
            {
                new LoggedException(ex);
            }
        }
    }
    
    
    /**
     * DownloadLessonTask wykonuje metodę pobierającą w tle.
     */
    public class DownloadLessonTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * A no-argument Handler binds to the looper of the thread that builds the task, which is
         * the thread calling startDownloadTask; it is passed to SyncLauncher.startDownload.
         */
        Handler handler = new Handler();
        boolean checked = false;
        /**
         * Read once, when the task object is built, not when it runs.
         */
        boolean upToDate = lesson.isArchiveComplete();

        /**
         * Anuluje pobieranie
         */
        public void cancelTask()
        {
            cancel(true);
        }

        // AsyncTask calls this method when it's started
        protected Boolean doInBackground(Void... params)
        {
            if (checked && upToDate)
            {
                // go on, is up to date
            }
            else
            {
                boolean connected = false;
                // When offline the task returns before reaching SyncLauncher, and onPostExecute
                // still clears the state.
                if (HttpHelper.isOnline(context, true))
                {
                    // The session is refreshed again here, on the background thread, before the
                    // download is handed off.
                    UserSession.refreshSession(AppConfig.getContext());
                    connected = true;
                }
                if (connected == false)
                {
                    return null; // no network
                }
            }
            // Only connectivity and the session are handled in this task; the download itself is
            // delegated along with the handler.
            SyncLauncher.startDownload(context, lesson, handler);
            return null;
        }

        // Once finished, AsyncTask calls this method
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Also clears SyncLauncher's static downloadTask and appContext. After a successful
            // cancel, AsyncTask calls onCancelled instead of this method, so these resets are
            // skipped.
            lesson.selected = false;
            SyncLauncher.downloadTask = null;
            SyncLauncher.appContext = null;
        }
    }
}
