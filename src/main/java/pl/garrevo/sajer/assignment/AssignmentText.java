/*
 * Sends an assignment's written answer to the server and keeps copies locally. sendText returns
 * the raw HTTP status of a TextFetchQuery. saveTextLocal hands the content to SyncManager.
 * saveAssignmentText overwrites the "text" field in the assignment's own JSON store.
 */
package pl.garrevo.sajer.assignment;

import android.content.Context;

import app.error.LoggedException;
import app.util.AppLog;
import app.core.lib.util.JsonFiles;

import org.json.JSONObject;

import pl.garrevo.sajer.request.AssignmentStore;
import pl.garrevo.sajer.request.TextFetchQuery;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.UserSession;

public class AssignmentText {
    private Context context;
    private String assignmentId;

    public AssignmentText(Context context, String assignmentId) {
        this.context = context;
        this.assignmentId = assignmentId;
    }

    public int sendText(String text) {
        String token = UserSession.getToken(context);
        TextFetchQuery query = new TextFetchQuery(token, assignmentId, text);
        ResourceRequest executor = new ResourceRequest(context, query);
        // Returns the status code rather than a boolean.
        return executor.execute();
    }

    public void saveTextLocal(String content) {
        SyncManager.storeEssay(context, content, assignmentId);
    }

    public void saveAssignmentText(String content) {
        try {
            // A null token is passed because this is only a local load and write.
            AssignmentStore store = new AssignmentStore(null, assignmentId);
            JSONObject data = store.load();
            if (data != null) {
                // Overwrites any earlier text; nothing is appended.
                data.put("text", content);
                JsonFiles.write(data, store.getFile());
                AppLog.debug("MLIBRO", "SYNCHRO assignments_text_save: " + store.getFile().getName());
            } else {
                AppLog.warn("MLIBRO", "SYNCHRO assignments_text_save_error: " + store.getFile().getName());
            }
        } catch (Exception e) {
            // Errors are wrapped and swallowed, so to the caller a failed save looks the same as
            // one that succeeded.
            new LoggedException(e);
        }
    }
}
