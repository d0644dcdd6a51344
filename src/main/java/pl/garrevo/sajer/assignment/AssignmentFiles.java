/*
 * Handles the files attached to one assignment, both on the server and in the assignment's local
 * JSON store. uploadFile and pushFiles send a FilesUploadQuery built with the session token, and
 * each returns true only on HTTP 200. uploadMedia gives an authorised download request and the
 * file URI to a FileResolver and returns that resolver's string result. clearFiles and
 * saveFileRecord rewrite the "files" array of the stored assignment JSON. toFilesJson turns
 * attachments into a {"files": [...]} string. The instance methods all work on the assignment id
 * fixed in the constructor.
 */
package pl.garrevo.sajer.assignment;

import android.content.Context;
import android.net.Uri;

import app.error.LoggedException;
import app.util.AppLog;
import app.core.lib.util.JsonFiles;

import app.request.DownloadRequest;
import app.request.Header;
import app.core.lib.file.FileResolver;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.garrevo.sajer.request.AssignmentStore;
import pl.garrevo.sajer.request.FileItemQuery;
import pl.garrevo.sajer.request.FilesUploadQuery;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.data.Attachment;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.sync.UserSession;

public class AssignmentFiles {
    private String assignmentId;
    private Context context;

    public AssignmentFiles(Context context, String assignmentId) {
        this.context = context;
        this.assignmentId = assignmentId;
    }

    public boolean uploadFile(Uri fileUri, String mediaId) {
        String token = UserSession.getToken(context);
        ArrayList<Attachment> attachments = new ArrayList<>();

        // The server path and the record id have the same form: mediaId "17" gives
        // "/file/serve/17", and saveFileRecord builds the same string.
        String fileIdPath = "/file/serve/" + mediaId;
        // Only the last path segment becomes the name, so a URI path ending in "docs/essay.pdf"
        // yields "essay.pdf".
        String fileName = new File(fileUri.getPath()).getName();
        Attachment attachment = new Attachment(fileIdPath, mediaId, fileName);
        attachments.add(attachment);

        FilesUploadQuery query = new FilesUploadQuery(token, assignmentId, attachments);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public boolean pushFiles() {
        String token = UserSession.getToken(context);
        ArrayList<Attachment> attachments = new ArrayList<>();
        // The query goes out with an empty attachment list, while uploadFile sends exactly one
        // entry.
        FilesUploadQuery query = new FilesUploadQuery(token, assignmentId, attachments);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public String uploadMedia(Uri fileUri) {
        String token = UserSession.getToken(context);
        FileItemQuery query = new FileItemQuery(token);
        DownloadRequest request = RequestFactory.createFromItem(query);
        // The token is given to the query and is also added here as an auth header on the request
        // the factory created.
        request.getHeaders().add(Header.auth(token));
        FileResolver resolver = new FileResolver(context);
        return resolver.resolve(request, fileUri);
    }

    public void clearFiles() {
        try {
            // A null token is passed because the store is only loaded and rewritten here;
            // ServerPusher passes a real token to the same class when it sends the store.
            AssignmentStore store = new AssignmentStore(null, assignmentId);
            JSONObject data = store.load();
            if (data != null) {
                // Replaces any existing array with an empty one rather than removing the key, so
                // the stored JSON still has a "files" entry.
                data.put("files", new JSONArray());
                JsonFiles.write(data, store.getFile());
                AppLog.debug("MLIBRO", "SYNCHRO assignments_file_save: " + store.getFile().getName());
            } else {
                AppLog.warn("MLIBRO", "SYNCHRO assignments_file_save_error: " + store.getFile().getName());
            }
        } catch (Exception e) {
            // Any load, put or write failure is wrapped in a LoggedException and swallowed, so the
            // caller gets no signal.
            new LoggedException(e);
        }
    }

    public void saveFileRecord(Uri fileUri, String mediaId) {
        try {
            AssignmentStore store = new AssignmentStore(null, assignmentId);
            JSONObject data = store.load();
            if (data != null) {
                JSONObject fileRecord = new JSONObject();
                // Long.parseLong throws NumberFormatException for a non-numeric mediaId; the catch
                // below takes it and nothing is written.
                fileRecord.put("file_id", Long.parseLong(mediaId));
                fileRecord.put("id", "/file/serve/" + mediaId);
                String fileName = new File(fileUri.getPath()).getName();
                fileRecord.put("name", fileName);
                JSONArray fileArray = new JSONArray();
                fileArray.put(fileRecord);
                // The new array holds only this record, so earlier entries are replaced. mediaId
                // "17" with a path ending in "essay.pdf" stores files =
                // [{"file_id":17,"id":"/file/serve/17","name":"essay.pdf"}].
                data.put("files", fileArray);
                JsonFiles.write(data, store.getFile());
                AppLog.debug("MLIBRO", "SYNCHRO assignments_file_save: " + store.getFile().getName());
            } else {
                AppLog.warn("MLIBRO", "SYNCHRO assignments_file_save_error: " + store.getFile().getName());
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    public static String toFilesJson(ArrayList<Attachment> attachments) {
        try {
            JSONArray fileArray = new JSONArray();
            for (Attachment attachment : attachments) {
                JSONObject fileObj = new JSONObject();
                // Each id must parse as a long, and a single bad id makes the whole call return
                // null rather than a partial list. Ids "3" and "8" give
                // {"files":[{"id":3,...},{"id":8,...}]}.
                fileObj.put("id", Long.parseLong(attachment.getId()));
                fileObj.put("name", attachment.getName());
                fileArray.put(fileObj);
            }
            JSONObject result = new JSONObject();
            result.put("files", fileArray);
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
