/*
 * Static entry points that start the app's background work: most methods put their arguments into
 * an Intent under fixed string keys and pass it to a service, while startDownload builds a
 * notification and runs an AuthLessonInstaller itself. The action and extra keys set here must
 * match what each receiving service reads, as SynchroIntentService does for the synchro action.
 * appContext and downloadTask are static state that startDownload overwrites. startSynchro reads
 * SynchroIntentService's static running flag before it sends anything.
 */
package pl.garrevo.sajer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.download.DownloaderType;
import app.util.Notifier;

import java.util.ArrayList;

import pl.garrevo.sajer.model.Book;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.AuthLessonInstaller;
import pl.garrevo.sajer.sync.LessonInstaller;
import pl.garrevo.sajer.sync.SyncGuard;

/**
 * Menadżer do synchronizacji.
 * Pomaga uruchamiać usługi synchronizacji, instalacji i pobierania.
 */

public class SyncLauncher {

    /**
     * Set from the context of the latest startDownload call, and reassigned on every call, even
     * when the guard turns the lesson away.
     */
    public static Context appContext;
    /**
     * Holds the installer from the last accepted startDownload; a later accepted call replaces it,
     * so only the newest task can be reached here.
     */
    public static AuthLessonInstaller downloadTask = null;

    /**
     * Only startDownload uses this, so each lesson installer started here gets the progress
     * downloader.
     */
    private static DownloaderType defaultDownloader() {
        return DownloaderType.PROGRESS_DOWNLOADER;
    }

    public static void startResourceDownload(Context context, Book resource) {
        Intent downloadIntent = new Intent(context, ResourceIntentService.class);
        downloadIntent.putExtra("mlibro.key.resource.item", resource);
        context.startService(downloadIntent);
    }

    public static AuthLessonInstaller startDownload(Context context, Lesson lesson, Handler handler) {
        appContext = context;
        // SyncGuard is checked by lesson id: when that lesson is already pending, nothing is built
        // and the method returns null, so callers must handle a null result.
        if (!SyncGuard.isPending(lesson.getId())) {

            LessonInstaller.notifyInstallStart(appContext, lesson.getId());

            // The notifier is keyed to the lesson id and given a download icon and the lesson name
            // before the installer receives it.
            Notifier notifier = new Notifier(context);
            notifier.setItemId(lesson.getId());
            NotificationCompat.Builder mNotifyBuilder = notifier.getBuilder();
            mNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            mNotifyBuilder.setContentTitle(lesson.getName());


            downloadTask = new AuthLessonInstaller(context, handler, lesson, notifier, defaultDownloader());
            downloadTask.runInstall();
            return downloadTask;
        }
        return null;
    }

    public static void startMultiAsyncInstall(Context context, String courseId, ArrayList<Lesson> lessons) {
        Intent serviceIntent = new Intent(context, MultiAsyncService.class);
        serviceIntent.setAction("mlibro.action.multi.install");
        serviceIntent.putExtra("mlibro.key.course.id", courseId);
        serviceIntent.putExtra("mlibro.key.lesson.items", lessons);
        context.startService(serviceIntent);
    }

    /**
     * Same action and extras as startMultiAsyncInstall, but sent to MultiIntentService; the target
     * service is the only difference.
     */
    public static void startMultiInstall(Context context, String courseId, ArrayList<Lesson> lessons) {
        Intent serviceIntent = new Intent(context, MultiIntentService.class);
        serviceIntent.setAction("mlibro.action.multi.install");
        serviceIntent.putExtra("mlibro.key.course.id", courseId);
        serviceIntent.putExtra("mlibro.key.lesson.items", lessons);
        context.startService(serviceIntent);
    }

    public static void startMultiUninstall(Context context, String courseId, ArrayList<Lesson> lessons) {
        Intent serviceIntent = new Intent(context, MultiIntentService.class);
        serviceIntent.setAction("mlibro.action.multi.uninstall");
        serviceIntent.putExtra("mlibro.key.course.id", courseId);
        serviceIntent.putExtra("mlibro.key.lesson.items", lessons);
        context.startService(serviceIntent);
    }

    public static void startPlayerArchive(Context context, String version) {
        Intent playerArchive = new Intent(context, PlayerArchiveIntentService.class);
        playerArchive.putExtra("mlibro.key.version", version);
        context.startService(playerArchive);
    }

    public static void startPlayer(Context context, boolean showMessage) {
        Intent playerInstall = new Intent(context, PlayerIntentService.class);
        playerInstall.putExtra("mlibro.key.show.message", showMessage);
        context.startService(playerInstall);
    }

    /**
     * The running check comes before the intent is sent, so while the service is alive a new
     * request, even a forced one, is dropped rather than queued.
     */
    public static void startSynchro(Context context, boolean forceSynchro, boolean showMessages) {
        if (SynchroIntentService.isNotRunning()) {
            Intent synchroService = new Intent(context, SynchroIntentService.class);
            synchroService.setAction("mlibro.action.synchro.all.data");
            synchroService.putExtra("mlibro.key.synchro.force.synchro", forceSynchro);
            synchroService.putExtra("mlibro.key.synchro.show.messages", showMessages);
            context.startService(synchroService);
        }
    }

    public static void startUserProfileUpdate(Context context) {
        Intent profileUpdate = new Intent(context, UserProfileIntentService.class);
        context.startService(profileUpdate);
    }
}
