/*
 * Handles the server exchange for one synced item. The constructor derives a state target and a
 * score target from the item's type and id. The other methods build and send requests for both
 * targets, read or write their local documents, or queue the item in SyncManager for a later
 * synchronize. syncWithProgress chains these: it refreshes the session, uploads the local state
 * and report, and runs sync only if both uploads were accepted.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.sejer.biblioexos.R;

import java.net.HttpURLConnection;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.launch.DownloadStarter;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.Notifier;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.StateDocument;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.target.SyncTarget;

public class SynchroTask {

    private static final String LOG_TAG = "MLIBRO";

    private Context context;
    private ContentType synchroType;
    private String synchroItemId;
    /**
     * Score target; its local document is read and written as a Report.
     */
    private SyncTarget downloadFile;
    /**
     * State target; its local document is read and written as a StateDocument.
     */
    private SyncTarget uploadFile;

    public SynchroTask(Context context, SyncItem item) {
        this.context = context;
        this.synchroType = item.getType();
        this.synchroItemId = item.getId();
        this.downloadFile = this.synchroType.createScoreFile(this.synchroItemId);
        this.uploadFile = this.synchroType.createStateFile(this.synchroItemId);
    }

    /**
     * Needs both local documents to be readable, because their serialized forms become the request
     * bodies. As in SyncManager.sendSynchro, a 200 or a 400 from each request counts as accepted.
     */
    private boolean isSynchroSuccessful() {
        final DownloadRequest uploadRequest = RequestFactory.createFromUrl(context, uploadFile.getUrl());
        final DownloadRequest downloadRequest = RequestFactory.createFromUrl(context, downloadFile.getUrl());
        uploadRequest.setBody(fetchUploadedData().toXmlString());
        downloadRequest.setBody(fetchDownloadedData().render());

        final int uploadStatus = DownloadStarter.start(context, uploadRequest, false);
        final int downloadStatus = DownloadStarter.start(context, downloadRequest, false);
        final boolean uploadOK = (uploadStatus == HttpURLConnection.HTTP_OK) || (uploadStatus == HttpURLConnection.HTTP_BAD_REQUEST);
        final boolean downloadOK = (downloadStatus == HttpURLConnection.HTTP_OK) || (downloadStatus == HttpURLConnection.HTTP_BAD_REQUEST);

        return uploadOK && downloadOK ;
    }

    private Notifier createSyncProgress() {
        final Notifier notifier = new Notifier(context);
        final NotificationCompat.Builder builder = notifier.getBuilder();

        builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        builder.setContentTitle(context.getString(R.string.synchronization));
        builder.setContentText(context.getString(R.string.updating_user_data));

        return notifier;
    }

    public boolean syncAll() {
        return sync(true);
    }

    /**
     * Passing false skips the login round trip when the caller has just refreshed the session.
     * Returns true only when both requests return exactly 200; unlike isSynchroSuccessful, a 400
     * is not accepted here.
     */
    public boolean sync(boolean refreshSession) {
        boolean result = false;

        if (refreshSession) {
            UserSession.refreshSession(context);
        }

        final DownloadRequest uploadRequest = RequestFactory.create(context, uploadFile.getUrl(), uploadFile.getFile());
        final DownloadRequest downloadRequest = RequestFactory.create(context, downloadFile.getUrl(), downloadFile.getFile());

        final int uploadStatus = DownloadStarter.start(context, uploadRequest, false);
        final int downloadStatus = DownloadStarter.start(context, downloadRequest, false);

        if (uploadStatus == HttpURLConnection.HTTP_OK && downloadStatus == HttpURLConnection.HTTP_OK) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the same score request that sync uses, for callers that start it themselves.
     */
    public DownloadRequest getDownloadRequest() {
        return RequestFactory.create(context, downloadFile.getUrl(), downloadFile.getFile());
    }

    public Report fetchDownloadedData() {
        final ResourceRequest request = new ResourceRequest(context, downloadFile);
        return (Report) request.fetch(false);
    }

    /**
     * Builds the same state request that sync uses, for callers that start it themselves.
     */
    public DownloadRequest getUploadRequest() {
        return RequestFactory.create(context, uploadFile.getUrl(), uploadFile.getFile());
    }

    public StateDocument fetchUploadedData() {
        final ResourceRequest request = new ResourceRequest(context, uploadFile);
        return (StateDocument) request.fetch(false);
    }

    /**
     * Overwrites the local score file with the report's XML; write errors are wrapped in
     * LoggedException and dropped, so the caller gets no signal.
     */
    public void saveDownloaded(Report report) {
        try {
            FileUtil.write(downloadFile.getFile(), report.toXml());
            AppLog.debug(LOG_TAG, "SYNCHRO save: " + downloadFile.getFile().getName());
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Same as saveDownloaded, but for the state file and a StateDocument.
     */
    public void saveUploaded(StateDocument document) {
        try {
            FileUtil.write(uploadFile.getFile(), document.toXml());
            AppLog.debug(LOG_TAG, "SYNCHRO save: " + uploadFile.getFile().getName());
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Queues this item so that SyncManager.synchronize sends it later.
     */
    public void storeLocal() {
        SyncManager.storeSynchro(context, synchroType, synchroItemId);
    }

    /**
     * The notification is hidden in finally, but exceptions still reach the caller. The result of
     * sync(false) is ignored, so a failed final step goes unreported.
     */
    public void syncWithProgress() {
        UserSession.refreshSession(context);

        final Notifier notifier = createSyncProgress();

        try {
            notifier.show();
            if (isSynchroSuccessful()) {
                sync(false);
            }

        } finally {
            notifier.hide();
        }
    }
}
