/*
 * Installs or removes all lessons of one course from a screen. confirmInstall and confirmUninstall
 * first check the lesson list, may ask the user in a dialog, and then call installCourse or
 * uninstallCourse. installCourse needs a connection. It marks the course done and each lesson not
 * yet extracted as pending in SyncGuard, broadcasts install-started, and hands the whole list to
 * SyncLauncher in async or sequential form, chosen by a shared preference. sendCourseInstallCancel
 * is a separate static helper for the cancel broadcast.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.HttpHelper;
import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.service.SyncLauncher;

/**
 * CourseInstaller installs all lessons linked with a course.
 */
public class CourseInstaller 
{
    private Context context;
    /**
     * Passed unchanged to SyncLauncher, already extracted lessons included; only the pending marks
     * filter on extraction.
     */
    private ArrayList<Lesson> lessons;
    private String courseId;
    
    public CourseInstaller(Context context, ArrayList<Lesson> lessons, String courseId)
    {
        this.context = context;
        this.lessons = lessons;
        this.courseId = courseId;
    }

    /**
     * Wysyla informacje o tym, ze instalacja kursu zostala skancelowana.
     * 
     * @param context
     * @param courseId
     */
    public static void sendCourseInstallCancel(Context context, String courseId)
    {
        // Receivers tell courses apart by the id under mlibro.key.notify.course.id.
        Intent cancelIntent = new Intent("mlibro.action.course.install.cancel");
        cancelIntent.putExtra("mlibro.key.notify.course.id", courseId);
        AndroidUtils.sendBroadcast(context, cancelIntent);
    }

    
    /**
     * @return true, jeśli wybrano zainstalowaną lekcję
     */
    private boolean hasInstalledLesson()
    {
        // Stops at the first extracted lesson; an empty list gives false, so confirmUninstall
        // shows the selected_uninstalled toast.
        for (Lesson lesson : lessons)
        {
            if (lesson.isExtracted())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @return true, gdy wybrano do pobrania niezainstalowaną lekcję
     */
    private boolean hasUninstalledLesson()
    {
        // Stops at the first lesson not yet extracted; an empty list gives false, so
        // confirmInstall shows the selected_installed toast.
        for (Lesson lesson : lessons)
        {
            if (!lesson.isExtracted())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 1. Potwierdza pobieranie całego kursu za pomocą modala.
     * 2. Rozpoczyna pobieranie.
     */
    public void confirmInstall()
    {
        try
        {
            if (hasUninstalledLesson())
            {
                boolean fullDownload = AppConfig.isFullLessonDownload(context);
                // The dialog appears only on a mobile network while full lesson download is off;
                // in every other case installation starts at once.
                if (HttpHelper.isMobileNetwork(context) && !fullDownload)
                {
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            installCourse();
                        }
                    };
                    // With a null negative listener, Cancel only closes the dialog and nothing is
                    // installed.
                    DialogInterface.OnClickListener negative = null;
                    String title = context.getString(R.string.attention);
                    String message = context.getString(R.string.download_using_mobile_data);
                    DialogUtils.createOkCancelDialog(context, title, message, positive, negative).show();
                }
                else
                {
                    installCourse();
                }

            }
            else
            {
                // Reached when every lesson is already extracted or the list is empty.
                Toast.makeText(context, context.getString(R.string.selected_installed), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            // Errors while building or showing the dialog are logged and not rethrown.
            new LoggedException(ex);
        }
    }
    
    
    /**
     * Wyświetla modala z decydującym zapytaniem, czy cały kurs
     * ma być odinstalowany.
     */
    public void confirmUninstall()
    {
        try
        {
            if (hasInstalledLesson())
            {
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        uninstallCourse();
                    }
                };
                // As in confirmInstall, declining leaves the lessons untouched.
                DialogInterface.OnClickListener negative = null;
                String title = context.getString(R.string.uninstall_title);
                String message = context.getString(R.string.uninstalling_lessons_message);
                DialogUtils.createOkCancelDialog(context, title, message, positive, negative).show();
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.selected_uninstalled), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
            new LoggedException(ex);
        }
        
    }
    
    /**
     * Pobieranie kursu
     */
    public void installCourse()
    {
        // When offline, nothing happens here: no SyncGuard marks, no broadcast and no launch.
        if (HttpHelper.isOnline(context, true))
        {
            // The course itself goes to markDone while its lessons go to markPending, all before
            // the started broadcast and the launch.
            SyncGuard.markDone(courseId);
            Intent intent = new Intent("mlibro.action.course.install.started").putExtra("mlibro.key.notify.course.id", courseId);
            AndroidUtils.sendBroadcast(context, intent);
            
            // dodaj niezainstalowane lekcje do guard
            for (Lesson lesson : lessons)
            {
                // The lesson installers clear each of these marks in their notifyInstallFinished.
                if (!lesson.isExtracted())
                {
                    SyncGuard.markPending(lesson.getId());
                }
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // When the preference is unset, the sequential startMultiInstall is used.
            boolean asynchronous = prefs.getBoolean("pref_enable_async_course_installer", false);
            if (asynchronous)
            {
                SyncLauncher.startMultiAsyncInstall(context, courseId, lessons);
            }
            else 
            {
                SyncLauncher.startMultiInstall(context, courseId, lessons);
            }
        }
    }

    /**
     * Odinstalowywanie kursu
     */
    public void uninstallCourse()
    {
        // Unlike installCourse, this path does no online check and sets no SyncGuard marks.
        SyncLauncher.startMultiUninstall(context, courseId, lessons);
    }
}
