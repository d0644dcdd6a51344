/*
 * Sends locally held data to the server, one kind of data per method: a lesson, one assignment's
 * store, the JSON profile store, settings and the course tables. Each request carries the session
 * token, and each method returns true only on HTTP 200.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;
import android.content.Intent;

import app.util.AndroidUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import pl.garrevo.sajer.request.AssignmentStore;
import pl.garrevo.sajer.request.CourseFileStore;
import pl.garrevo.sajer.request.JsonStore;
import pl.garrevo.sajer.request.LessonPushQuery;
import pl.garrevo.sajer.request.SettingsQuery;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.model.Course;

public class ServerPusher {
    private Context context;

    public ServerPusher(Context context) {
        this.context = context;
    }

    public boolean pushLesson(String lessonId) {
        String token = UserSession.getToken(context);
        LessonPushQuery query = new LessonPushQuery(token, lessonId);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public boolean pushAssignment(String assignmentId) {
        String token = UserSession.getToken(context);
        AssignmentStore store = new AssignmentStore(token, assignmentId);
        ResourceRequest executor = new ResourceRequest(context, store);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public boolean pushProfile() {
        String token = UserSession.getToken(context);
        JsonStore store = new JsonStore(token);
        ResourceRequest executor = new ResourceRequest(context, store);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public boolean pushSettings() {
        String token = UserSession.getToken(context);
        SettingsQuery query = new SettingsQuery(token);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Every course is tried even after a failure, and the result is true only if all of them
     * succeed. With three courses where the second fails, two broadcasts go out and false is
     * returned. An empty list returns true and sends no broadcast.
     */
    public boolean pushTables(ArrayList<Course> courses) {
        boolean allSucceeded = true;
        String token = UserSession.getToken(context);
        for (Course course : courses) {
            CourseFileStore store = new CourseFileStore(token, course.getCourseId());
            ResourceRequest executor = new ResourceRequest(context, store);
            boolean saved = executor.execute() == HttpURLConnection.HTTP_OK;
            if (saved) {
                // One broadcast is sent per saved course, right after its request, not once at the
                // end.
                Intent intent = new Intent("mlibro.action.synchro.tables.finished");
                AndroidUtils.sendBroadcast(context, intent);
            } else {
                // saved is false on this branch, so this can only lower the result to false.
                allSucceeded = saved;
            }
        }
        return allSucceeded;
    }
}
