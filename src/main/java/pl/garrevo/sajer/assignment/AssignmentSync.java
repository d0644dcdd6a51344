/*
 * Sends the state of one assignment to the server and records its state and score locally.
 * sendStatus posts a status code with the session token and returns the raw HTTP status.
 * saveStatusLocal stores the state through SyncManager. saveAssignmentStatus and
 * saveAssignmentScore edit the shared JSON store. Those two store methods load the whole document,
 * change one assignment node in place and write the whole document back.
 */
package pl.garrevo.sajer.assignment;

import android.content.Context;

import app.error.LoggedException;
import app.util.AppLog;
import app.core.lib.util.JsonFiles;

import org.json.JSONObject;

import pl.garrevo.sajer.request.SendStatusRequest;
import pl.garrevo.sajer.request.JsonStore;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.model.AssignmentStatus;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.UserSession;

public class AssignmentSync {
    private Context context;
    private String assignmentId;

    public AssignmentSync(Context context, String assignmentId) {
        this.context = context;
        this.assignmentId = assignmentId;
    }

    /**
     * Returns the status code itself, such as 200, not a boolean, so the caller decides what
     * counts as success.
     */
    public int sendStatus(String statusCode) {
        String token = UserSession.getToken(context);
        SendStatusRequest query = new SendStatusRequest(token, assignmentId, statusCode);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute();
    }

    public void saveStatusLocal(String statusCode) {
        // The raw code is turned into an AssignmentStatus before SyncManager stores it.
        AssignmentStatus status = AssignmentStatus.fromCode(statusCode);
        SyncManager.storeStatus(context, status, assignmentId);
    }

    public void saveAssignmentScore(Report report) {
        try {
            JsonStore store = new JsonStore();
            JSONObject data = store.load();
            // Finds the node under "assignments"/"assignment" whose id matches. A null result
            // means the assignment is absent, and nothing is written.
            JSONObject assignmentNode = JsonFiles.find(data, "assignments", "assignment", assignmentId);
            if (assignmentNode != null) {
                assignmentNode.put("api_score", report.getScore());
                assignmentNode.put("errors_count", report.getErrorsCount());
                assignmentNode.put("checks_count", report.getChecksCount());
                assignmentNode.put("mistake_count", report.getMistakeCount());
                // The whole loaded document is written back, so every other assignment is kept as
                // it was read.
                JsonFiles.write(data, store.getFile());
                AppLog.debug("MLIBRO", "SYNCHRO assignments_score_save: " + store.getFile().getName());
            } else {
                AppLog.warn("MLIBRO", "SYNCHRO assignments_score_save_error: " + store.getFile().getName());
            }
        } catch (Exception e) {
            // Failures in load, lookup, put or write are wrapped in a LoggedException and
            // swallowed.
            new LoggedException(e);
        }
    }

    /**
     * Writes only state. The same lookup and failure rules as saveAssignmentScore apply.
     */
    public void saveAssignmentStatus(String statusCode) {
        try {
            JsonStore store = new JsonStore();
            JSONObject data = store.load();
            JSONObject assignmentNode = JsonFiles.find(data, "assignments", "assignment", assignmentId);
            if (assignmentNode != null) {
                assignmentNode.put("state", statusCode);
                JsonFiles.write(data, store.getFile());
                AppLog.debug("MLIBRO", "SYNCHRO assignments_status_save: " + store.getFile().getName());
            } else {
                AppLog.warn("MLIBRO", "SYNCHRO assignments_status_save_error: " + store.getFile().getName());
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }
}
