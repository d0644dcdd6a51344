/*
 * Downloads one lesson archive through an IndeterminateDecompressor, unzips it into the lesson
 * directory and writes the bundled start page, reporting through the given Notifier and Handler.
 * runInstall shows progress and runs installLesson. Afterwards it always hides progress and calls
 * notifyInstallFinished, which clears the SyncGuard pending mark and broadcasts install-finished.
 * notifyInstallStart is the matching helper that sets the mark and broadcasts install-start.
 * Unlike AuthLessonInstaller, this path always downloads, sends no auth header, checks no free
 * space and never retries.
 */
package pl.garrevo.sajer.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.download.IndeterminateDecompressor;
import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.UnzipRequest;
import app.unzip.ProgressUnzipper;
import app.util.AndroidUtils;
import app.util.FileUtil;
import app.util.Notifier;
import app.util.Prefs;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.model.Lesson;

/**
 * LessonInstaller pobiera i instaluje pojedynczą lekcję.
 */
public class LessonInstaller
{
    private Context context;
    private Handler handler;
    private Lesson lesson;
    private Notifier progress;
    /**
     * Replaced on every downloadLesson call and kept after the download ends.
     */
    IndeterminateDecompressor downloader;

    public LessonInstaller(Context context, Handler handler, Lesson lesson, Notifier progress)
    {
        this.context = context;
        this.handler = handler;
        this.lesson = lesson;
        this.progress = progress;
    }

    /**
     * Kopiuje plik start.html do podanego katalogu lekcji
     */
    private void copyStartPage()
    {
        // Failures are logged and not rethrown, so the result of installLesson does not reflect
        // them.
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
     * Metoda wypakowuje plik ZIP z lekcją 
     */
    private boolean unzipLesson()
    {
        UnzipRequest request = new UnzipRequest(lesson.getZipFile(), lesson.getDirectory());
        progress.setText(context.getString(R.string.installing_lesson));
        ProgressUnzipper unzipper = new ProgressUnzipper(context, progress);
        unzipper.addSkipPrefixes("icplayer/");
        unzipper.addSkipPrefixes("javascript/");
        // The unzipper's result is returned unchanged, and on failure the zip is left in place.
        return unzipper.unzip(request);
    }

    /**
     * Metoda pobiera wybrana lekcję
     * 
     * @return kod odpowiedzi pobierania
     */
    @SuppressLint("StringFormatInvalid")
    private int downloadLesson()
    {
        DownloadRequest request = RequestFactory.create(context, lesson.getRemoteUrl(), lesson.getZipFile());
        // A size text that is not a plain integer throws NumberFormatException out of runInstall,
        // after its finally block has run.
        request.setSize(Integer.valueOf(lesson.getSizeText()));
        progress.setText(context.getString(R.string.downloading_lesson));
        downloader = new IndeterminateDecompressor(context, progress);
        int resultCode = downloader.download(request);
        if (resultCode != HttpURLConnection.HTTP_OK)
        {
            String message;
            
            // Example mapping: 403 shows the device-limit text and -1 a fixed cancel text. Both
            // 600 and 502 use download_error_502 with the code formatted in. Any other code, such
            // as 404, uses download_error.
            if (resultCode == HttpURLConnection.HTTP_FORBIDDEN) message = context.getString(R.string.device_limit);
            else if (resultCode == -1) message = "Download canceled.";
            else if (resultCode == 600) message = String.format(context.getString(R.string.download_error_502), resultCode);
            else if (resultCode == 502) message = String.format(context.getString(R.string.download_error_502), resultCode);
            else message = String.format(context.getString(R.string.download_error), resultCode);
            
            showToast(message);
        }
        return resultCode;
    }

    /**
     * Pobiera lekcję i rozpakowuje ją
     * 
     * @return true jeśli wszystko się uda
     */
    private boolean installLesson()
    {
        int resultCode = downloadLesson();
        // Only a 200 result goes on to unzipping; every other code skips it.
        boolean success = resultCode == HttpURLConnection.HTTP_OK;
        if (success)
        {
            success = unzipLesson();
            if (success)
                copyStartPage();
        }
        if (success)
        {
            showToast(String.format(context.getString(R.string.lesson_installed_positive), lesson.getName()));
            // Records the installed file name, which LessonController.isUpdateNeeded compares with
            // the server's file name.
            Prefs.putString(context, "lesson.url.id." + lesson.getId(), lesson.getFileName());
        }
        else
        {
            // After a 403 the device-limit toast is the only message. Any other failed download
            // posts two toasts: the error text first, then the negative install text.
            if (resultCode != HttpURLConnection.HTTP_FORBIDDEN)
                showToast(String.format(context.getString(R.string.lesson_installed_negative), lesson.getName()));
        }
        return success;
    }

    /**
     * Send broadcast message: Installation finished,
     *
     * @param context
     * @param lessonId
     */
    private static void notifyInstallFinished(Context context, String lessonId)
    {
        SyncGuard.unmarkPending(lessonId);
        Intent intent = new Intent("mlibro.action.lesson.install.finished");
        intent.putExtra("mlibro.key.notify.item.id", lessonId);
        AndroidUtils.sendBroadcast(context, intent);
    }

    /**
     * Send broadcast message: Installation has started,
     * 
     * @param context
     * @param lessonId
     */
    public static void notifyInstallStart(Context context, String lessonId)
    {
        // Sets the pending mark before broadcasting, mirroring unmarkPending in
        // notifyInstallFinished.
        SyncGuard.markPending(lessonId);
        Intent intent = new Intent("mlibro.action.lesson.install.start");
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
        // Toasts are posted through the handler and shown with the short duration.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void runInstall()
    {
        progress.show();
        try {
            // The finally block hides progress and sends install-finished even when installLesson
            // throws.
            installLesson();
        } finally {
            progress.hide();
            notifyInstallFinished(context, lesson.getId());
        }
    }
}
