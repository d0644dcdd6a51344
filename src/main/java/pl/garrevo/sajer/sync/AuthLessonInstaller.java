/*
 * Downloads one lesson archive with an Authorization header of "JWT " plus the session token,
 * unpacks it into the lesson directory and writes the bundled start page there. runInstall is the
 * entry point: it shows the progress notifier, calls installLesson, and in a finally block hides
 * the notifier and broadcasts install-finished, which also clears the lesson's pending mark in
 * SyncGuard. installLesson skips the download when the archive is already complete, and retries
 * once after refreshing the session when the server answers 401. Unzipping happens only after a
 * 200 result. Messages go through showToast, which posts them to the supplied Handler.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.download.Downloader;
import app.download.DownloaderFactory;
import app.download.DownloaderType;
import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.Header;
import app.request.UnzipRequest;
import app.unzip.ProgressUnzipper;
import app.util.AndroidUtils;
import app.util.FileUtil;
import app.util.Notifier;
import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.model.Lesson;

/**
 * AuthLessonInstaller pobiera lekcję z nagłówkiem autoryzacji JWT
 * i instaluje ją.
 */
public class AuthLessonInstaller
{
    private Context context;
    private Handler handler;
    private Lesson lesson;
    private Notifier progress;
    /**
     * Refers to a downloader only while downloadLesson is running; it is set back to null as soon
     * as download returns.
     */
    Downloader downloader;
    /**
     * Picks which Downloader DownloaderFactory builds on each download attempt, including the
     * retry.
     */
    private DownloaderType downloaderType;

    /**
     * Only stores the collaborators; no work starts until runInstall is called.
     */
    public AuthLessonInstaller(Context context, Handler handler, Lesson lesson, Notifier progress, DownloaderType downloaderType)
    {
        this.context = context;
        this.handler = handler;
        this.lesson = lesson;
        this.progress = progress;
        this.downloaderType = downloaderType;
    }

    /**
     * Kopiuje plik start.html do podanego katalogu lekcji
     */
    private void copyStartPage()
    {
        // A failure here is handed to LoggedException and not rethrown, so installLesson still
        // reports success when the start page was not written.
        try
        {
            // The page comes from the raw resource bundled with the app; FileOutputStream
            // truncates any file already at the lesson's start page path.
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
     * Metoda wypakowuje plik ZIP z lekcją, jeśli jest wystarczająco miejsca
     */
    private boolean unzipLesson()
    {
        // The space check uses the lesson's declared file size. On failure a "UNZIP" marker is
        // written for the zip, a toast is posted, and false is returned, after which installLesson
        // deletes the zip.
        if (AppConfig.checkSpace(lesson.getFileSize()))
        {
            UnzipRequest request = new UnzipRequest(lesson.getZipFile(), lesson.getDirectory());
            progress.setText(context.getString(R.string.installing_lesson));
            ProgressUnzipper unzipper = new ProgressUnzipper(context, progress);
            unzipper.addSkipPrefixes("icplayer/");
            unzipper.addSkipPrefixes("javascript/");
            // Returns the unzipper's own result; false makes installLesson delete the zip and post
            // the negative toast.
            return unzipper.unzip(request);
        }
        else
        {
            FileUtil.writeMarker(lesson.getZipFile(), "UNZIP");
            showToast(context.getString(R.string.no_available_space));
            return false;
        }
    }

    /**
     * Metoda pobiera wybrana lekcję
     * 
     * @return kod odpowiedzi pobierania
     */
    private int downloadLesson()
    {
        DownloadRequest request = RequestFactory.create(context, lesson.getRemoteUrl(), lesson.getZipFile());
        // Integer.valueOf throws NumberFormatException when the size text is not a plain integer;
        // nothing here catches it, so it leaves through runInstall after its finally block has
        // run.
        request.setSize(Integer.valueOf(lesson.getSizeText()));
        progress.setText(context.getString(R.string.downloading_lesson));
        request.setBody(null);
        // The token is read on every call, so the retry after refreshSession sends the refreshed
        // token.
        request.getHeaders().add(new Header("Authorization", "JWT "+UserSession.getToken(AppConfig.getContext())));
        downloader = DownloaderFactory.create(context, progress, downloaderType);
        int resultCode = downloader.download(request);
        // Cleared so that the field never outlives the transfer it belongs to.
        downloader = null;
        return resultCode;
    }

    /**
     * Pobiera lekcję i rozpakowuje ją
     * 
     * @return true jeśli wszystko się uda
     */
    private boolean installLesson()
    {
        int resultCode;
        boolean success = false;

        // A complete archive from an earlier run counts as a 200 result, so there is no download
        // and no error toast.
        if (lesson.isArchiveComplete())
        {
            resultCode = HttpURLConnection.HTTP_OK;
        }
        else
        {
            resultCode = downloadLesson();
            // There is exactly one retry. A second 401 falls through to the generic download_error
            // message with 401 formatted into it.
            if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) // unauthorized (refresh session and try again)
            {
                UserSession.refreshSession(context);
                resultCode = downloadLesson();
            }

            if (resultCode != HttpURLConnection.HTTP_OK)
            {
                String message;

                // Example mapping: 403 shows the device-limit text, 1006 the no-space text, and -1
                // a fixed cancel text. Any other code, such as 500, is formatted into
                // download_error.
                if (resultCode == HttpURLConnection.HTTP_FORBIDDEN) message = context.getString(R.string.device_limit);
                else if (resultCode == 1006) message = context.getString(R.string.no_available_space);
                else if (resultCode == -1) message = "Download canceled";
                else message = String.format(context.getString(R.string.download_error), resultCode);
                showToast(message);
            }

        }
        
        // Both paths meet here: a fresh download and an archive that was already complete.
        boolean downloadSuccessful = (resultCode == HttpURLConnection.HTTP_OK);
    
        if (downloadSuccessful)
        {
            success = unzipLesson();

            if (success)
            {
                copyStartPage();
            }
            else
            {
                // On unzip failure the archive is deleted, which also removes what a
                // complete-archive check could find next time.
                lesson.getZipFile().delete();
            }

            if (success)
            {
                showToast(String.format(context.getString(R.string.lesson_installed_positive), lesson.getName()));
                // Stores the installed file name under lesson.url.id.<id>;
                // LessonController.isUpdateNeeded compares this value with the server's file name.
                Prefs.putString(context, "lesson.url.id." + lesson.getId(), lesson.getFileName());
            }
            else
            {
                showToast(String.format(context.getString(R.string.lesson_installed_negative), lesson.getName()));
            }
        }
        // False after a failed download or unzip; runInstall ignores the value.
        return success;
    }

    /**
     * Send broadcast message: Installation finished,
     * 
     * @param context
     * @param lessonId
     */
    public static void notifyInstallFinished(Context context, String lessonId)
    {
        // Clears the pending mark before broadcasting the item id under mlibro.key.notify.item.id.
        SyncGuard.unmarkPending(lessonId);
        Intent intent = new Intent("mlibro.action.lesson.install.finished");
        intent.putExtra("mlibro.key.notify.item.id", lessonId);
        
        AndroidUtils.sendBroadcast(context, intent);
        
    }

    /**
     * Wyświetla meldunek
     * 
     * @param message
     */
    private void showToast(final String message)
    {
        // Posting lets the install code, which holds no UI reference of its own, raise toasts on
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    public void runInstall()
    {
        progress.show();
        try {
            // If installLesson throws, for example on a malformed size text, the finally block
            // still hides the notifier and sends the finished broadcast.
            installLesson();
        } finally {
            progress.hide();
            notifyInstallFinished(context, lesson.getId());
        }
    }
}
