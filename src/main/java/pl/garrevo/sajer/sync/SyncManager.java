/*
 * Keeps offline work in preferences until it can be sent: queued item ids per content type,
 * assignment ids per status, and essay texts. Each key ends with the user's uuid, so different
 * accounts on one device keep separate queues. The store methods add entries, and synchronize
 * drains the queues in a fixed order, removing each entry only after the server accepts it, so
 * failed entries are retried on the next call. The parse methods run ResourceRequest.fetch(false)
 * for assignment lists, details, content, cross resources and course tables, log the elapsed
 * milliseconds and return the cast result.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.launch.DownloadStarter;
import app.util.AppLog;
import app.util.Prefs;
import pl.garrevo.sajer.assignment.AssignmentText;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.model.AssignmentStatus;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.StateDocument;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.request.AssignmentDetailsRequest;
import pl.garrevo.sajer.request.AssignmentListRequest;
import pl.garrevo.sajer.request.ContentRequest;
import pl.garrevo.sajer.request.CrossResourceRequest;
import pl.garrevo.sajer.request.SendStatusRequest;
import pl.garrevo.sajer.request.TableRequest;
import pl.garrevo.sajer.data.AssignmentList;
import pl.garrevo.sajer.data.CollectionList;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.entity.RedirectInfo;
import pl.garrevo.sajer.data.Submission;
import pl.garrevo.sajer.target.SyncTarget;

import static pl.garrevo.sajer.model.AssignmentStatus.ONGOING;
import static pl.garrevo.sajer.model.AssignmentStatus.SUBMITTED;
import static pl.garrevo.sajer.model.ContentType.ASSIGNMENT;
import static pl.garrevo.sajer.model.ContentType.EBOOK;
import static pl.garrevo.sajer.model.ContentType.LESSON;

public class SyncManager {

    private static final String LOG_TAG = "MLIBRO";

    /**
     * The logged time covers only the fetch and the cast, in milliseconds.
     */
    public static Submission parseAssignmentDetails(final Context context, final String assignmentId) {
        final ResourceRequest loader = new ResourceRequest(context, new AssignmentDetailsRequest(null, assignmentId));
        final long startTime = System.currentTimeMillis();

        final Submission response = (Submission) loader.fetch(false);

        AppLog.debug(LOG_TAG, "ASSIGNMENT_DETAILS_PARSING time: " + (System.currentTimeMillis() - startTime));

        return response;
    }

    /**
     * Wrapper that returns just the assignment list from parseAssignments.
     */
    public static ArrayList<Assignment> loadAssignments(Context context) {
        final AssignmentList list = parseAssignments(context);

        return list.getAssignments();
    }

    public static AssignmentList parseAssignments(Context context) {
        final ResourceRequest loader = new ResourceRequest(context, new AssignmentListRequest(null));
        final long startTime = System.currentTimeMillis();

        final AssignmentList response = (AssignmentList) loader.fetch(false);

        AppLog.debug(LOG_TAG, "ASSIGNMENTS_PARSING time: " + (System.currentTimeMillis() - startTime));

        return response;
    }

    public static CollectionList parseContent(Context context) {
        final ResourceRequest loader = new ResourceRequest(context, new ContentRequest(null));
        final long startTime = System.currentTimeMillis();

        final CollectionList response = (CollectionList) loader.fetch(false);

        AppLog.debug(LOG_TAG, "CONTENT_PARSING time: " + (System.currentTimeMillis() - startTime));

        return response;
    }

    /**
     * Searches the content list's courses in order, comparing ids without regard to case, so id
     * abc matches course ABC and the first match wins if ids repeat. Returns null when the content
     * cannot be loaded, has no course list, or contains no match.
     */
    public static Course findContentById(final Context context, final String id) {
        final CollectionList contentList = parseContent(context);
        final ArrayList<Course> courses = contentList != null ? contentList.getCourses() : null;

        if (courses != null) {
            for (Course course : courses) {
                if (course.getCourseId().equalsIgnoreCase(id)) {
                    return course;
                }
            }
        }

        return null;
    }

    public static RedirectInfo parseCrossResource(Context context) {
        final ResourceRequest loader = new ResourceRequest(context, new CrossResourceRequest(null, null));
        final long startTime = System.currentTimeMillis();

        final RedirectInfo response = (RedirectInfo) loader.fetch(false);

        AppLog.debug(LOG_TAG, "CROSS_RESOURCE__PARSING time: " + (System.currentTimeMillis() - startTime));

        return response;
    }

    /**
     * Key of one stored essay text; for example, assignment 42 and uuid u1 give essay_42.u1.
     */
    private static String essayKey(Context context, String assignmentId) {
        return "essay_" + assignmentId + "." + UserSession.getUuid(context);
    }

    /**
     * Key of the set of assignment ids that still have an unsent essay; sendEssays walks this set.
     */
    private static String essayListKey(Context context) {
        return "essay_list." + UserSession.getUuid(context);
    }

    /**
     * Combines the status's own key with the uuid, so ONGOING and SUBMITTED ids sit in separate
     * queues.
     */
    private static String statusKey(Context context, AssignmentStatus status) {
        return status.getStatusKey()  + "." + UserSession.getUuid(context);
    }

    /**
     * Uses the content type's label, giving one queue per type per user.
     */
    private static String synchroKey(Context context, ContentType type) {
        return type.getLabel() + "." + UserSession.getUuid(context);
    }

    /**
     * Loads the whole course table to look up one lesson. Returns null if the table fails to load,
     * otherwise whatever findLesson returns for the id.
     */
    public static Lesson getTableRecord(final Context context, final String courseId, final String id) {
        final CourseContent course = parseTable(context, courseId);
        if (course != null) {
            return course.findLesson(id);
        } else {
            return null;
        }
    }

    public static CourseContent parseTable(final Context context, final String courseId) {
        final ResourceRequest loader = new ResourceRequest(context, new TableRequest(null, courseId));
        final long startTime = System.currentTimeMillis();

        final CourseContent response = (CourseContent) loader.fetch(false);

        AppLog.debug(LOG_TAG, "TABLE_PARSING time: " + (System.currentTimeMillis() - startTime));

        return response;
    }

    /**
     * Stops at the first of the six queues that holds at least one entry; a missing set and an
     * empty set both count as nothing stored.
     */
    public static boolean hasStoredSynchro(Context context) {
        boolean result = false;
        // synchronize also sends the statuses and essays stored offline, so they count too
        final String[] items = {synchroKey(context, ASSIGNMENT), synchroKey(context, LESSON), synchroKey(context, EBOOK),
                statusKey(context, ONGOING), statusKey(context, SUBMITTED), essayListKey(context)};

        for (String key : items) {
            final Set<String> synchroList = Prefs.getStringSet(context, key);

            if (synchroList != null && !synchroList.isEmpty()) {
                result = true;
                break;
            }
        }

        AppLog.debug(LOG_TAG, "SYNCHRO hasStoredSynchro: " + result);

        return result;
    }

    /**
     * Only a 200 response removes both the id from the essay list and the stored text. On any
     * other code both stay, so the essay is sent again by the next synchronize.
     */
    private static boolean sendEssay(final Context context, final String assignmentId) {
        boolean success = false;

        final String key = essayKey(context, assignmentId);
        final String content = Prefs.getString(context, key);
        final AssignmentText assignmentText = new AssignmentText(context, assignmentId);
        final int code = assignmentText.sendText(content);

        if (code == HttpURLConnection.HTTP_OK) {
            success = true;
        }

        if (success) {
            Prefs.removeFromSet(context, essayListKey(context), assignmentId);
            Prefs.remove(context, key);
            AppLog.debug(LOG_TAG, "ESSAY STORED: " + key + "; assignmentId: " +assignmentId);
        } else {
            AppLog.debug(LOG_TAG, "ESSAY STILL STORED: " + key + "; assignmentId: " +assignmentId);
        }

        return success;
    }

    /**
     * Reads the item's local state and report documents and uploads both to their target URLs. If
     * either document cannot be read, nothing is sent, the entry stays queued and false is
     * returned, so the item is tried again on every run.
     */
    private static boolean sendSynchro(final Context context, final ContentType synchroType, final String synchroItemId) {
        boolean success = false;

        final String key = synchroKey(context, synchroType);
        final SyncTarget stateFile = synchroType.createStateFile(synchroItemId);
        final ResourceRequest request = new ResourceRequest(context, stateFile);
        StateDocument state = (StateDocument) request.fetch(false);
        final SyncTarget reportFile = synchroType.createScoreFile(synchroItemId);
        final ResourceRequest reportRequest = new ResourceRequest(context, reportFile);
        Report report = (Report) reportRequest.fetch(false);

        if (state != null && report != null) {
            final DownloadRequest uploadRequest = RequestFactory.createFromUrl(context, stateFile.getUrl());
            uploadRequest.setBody(state.toXmlString());
            final DownloadRequest reportUploadRequest = RequestFactory.createFromUrl(context, reportFile.getUrl());
            reportUploadRequest.setBody(report.render());
            final int stateCode = DownloadStarter.start(context, uploadRequest, false);
            final int reportCode = DownloadStarter.start(context, reportUploadRequest, false);
            // A 400 is treated like 200, so an item the server rejects with 400 leaves the queue
            // rather than staying there. For example, state 200 with report 400 counts as sent,
            // but state 500 keeps the item queued even when the report succeeded, and both are
            // uploaded again next time.
            final boolean bothOK = (stateCode == HttpURLConnection.HTTP_OK || stateCode == HttpURLConnection.HTTP_BAD_REQUEST) && (reportCode == HttpURLConnection.HTTP_OK || reportCode == HttpURLConnection.HTTP_BAD_REQUEST);
            if (bothOK) {
                success = true;
            }

            if (success) {
                Prefs.removeFromSet(context, key, synchroItemId);
                AppLog.debug(LOG_TAG, "SYNCHRO REMOVED: synchroType: " + key + "; synchroItemId: " + synchroItemId);
            } else {
                AppLog.debug(LOG_TAG, "SYNCHRO STILL STORED: synchroType: " + key + " ; synchroItemId: " + synchroItemId);
            }
        }

        return success;
    }

    /**
     * Sends each queued assignment id as its own request, using the current token and the status's
     * code. Failures are only logged and nothing is returned, so statuses never affect the result
     * of synchronize.
     */
    private static void sendStatuses(final Context context, final AssignmentStatus status) {
        final String key = statusKey(context, status);
        final Set<String> statusList = Prefs.getStringSet(context, key);

        if (statusList != null) {
            // The loop works on a copy because removeFromSet changes the stored set while ids are
            // being sent.
            final Set<String> set = new HashSet<>(statusList);

            AppLog.debug(LOG_TAG, "SYNCHRO SEND: statusType: " + key + "; size: " + set.size());

            final String token = UserSession.getToken(context);
            final String code = status.getCode();
            for (String assignmentId : set) {
                final SendStatusRequest request = new SendStatusRequest(token, assignmentId, code);
                final ResourceRequest sender = new ResourceRequest(context, request);
                boolean success = false;

                if (sender.execute() == HttpURLConnection.HTTP_OK) {
                    success = true;
                }

                if (success) {
                    Prefs.removeFromSet(context, key, assignmentId);
                    AppLog.debug(LOG_TAG, "SYNCHRO REMOVED: statusType: " + key + "; assignmentId: " + assignmentId);
                } else {
                    AppLog.debug(LOG_TAG, "SYNCHRO STILL STORED: statusType: " + key + "; assignmentId: " + assignmentId);
                }
            }
        } else {
            AppLog.debug(LOG_TAG, "SYNCHRO NO STORED: statusType: " + key);
        }
    }

    /**
     * Starts as true and becomes false if any essay fails; a missing list counts as success.
     */
    private static boolean sendEssays(final Context context) {
        boolean success = true;
        final String key = essayListKey(context);
        final Set<String> essayList = Prefs.getStringSet(context, key);

        if (essayList!= null) {
            AppLog.debug(LOG_TAG, "ESSAYS SEND: " + key + "; size: " + essayList.size());

            for (String assignmentId : essayList) {
                boolean essaySuccess = sendEssay(context, assignmentId);
                if (!essaySuccess) {
                    success = essaySuccess;
                }
            }
        } else {
            AppLog.debug(LOG_TAG, "ESSAYS NO STORED: " + key);
        }

        return success;
    }

    /**
     * Sends every queued item of one type from a copy of its set, and returns false if any item
     * stayed queued; a missing set returns true.
     */
    private static boolean sendSynchros(final Context context, final ContentType synchroType) {
        boolean success = true;
        final String key = synchroKey(context, synchroType);
        final Set<String> synchroList = Prefs.getStringSet(context, key);

        if (synchroList != null) {
            final Set<String> set = new HashSet<>(synchroList);

            AppLog.debug(LOG_TAG, "SYNCHRO SEND synchroType: " + key + "; size: " + set.size());

            for (String synchroItemId : set) {
                boolean synchroSuccess = sendSynchro(context, synchroType, synchroItemId);
                if (!synchroSuccess) {
                    success = synchroSuccess;
                }
            }
        } else {
            AppLog.debug(LOG_TAG, "SYNCHRO NO STORED: synchroType: " + key);
        }

        return success;
    }

    /**
     * Runs the queues in a fixed order: ongoing statuses, then assignment, lesson and ebook
     * synchros, then submitted statuses, then essays. Only the three synchro results decide the
     * return value, so failed statuses or essays stay queued but still allow true. An exception
     * stops the remaining steps and returns false.
     */
    public static boolean synchronize(final Context context) {
        boolean value = false;

        try {
            sendStatuses(context, ONGOING);
            final boolean assignmentSynchro = sendSynchros(context, ASSIGNMENT);
            final boolean lessonSynchro = sendSynchros(context, LESSON);
            final boolean ebookSynchro = sendSynchros(context, EBOOK);
            sendStatuses(context, SUBMITTED);
            sendEssays(context);

            if (assignmentSynchro && lessonSynchro && ebookSynchro) {
                value = true;
            }

        } catch (Exception e) {
            new LoggedException(e);
        }

        return value;
    }

    /**
     * Queues the id for sendStatuses under this status and user; the entry stays until the server
     * answers 200.
     */
    public static void storeStatus(final Context context, final AssignmentStatus status, final String assignmentId) {
        final String key = statusKey(context, status);
        Prefs.addToSet(context, key, assignmentId);

        AppLog.debug(LOG_TAG, "SYNCHRO STORED statusType: " + key + "; assignmentId: " + assignmentId);
    }

    /**
     * Writing under the same key replaces any earlier unsent text for that assignment, so only the
     * latest essay is sent. The id also goes into the list, which is what lets sendEssays find the
     * text.
     */
    public static void storeEssay(final Context context, final String value, final String assignmentId) {
        final String listKey = essayListKey(context);
        Prefs.addToSet(context, listKey, assignmentId);

        final String key = essayKey(context, assignmentId);
        Prefs.putString(context, key, value);

        AppLog.debug(LOG_TAG, "ESSAY STORED: " + key + "; assignmentId: " + assignmentId);
    }

    /**
     * Only the id is stored, so the item's local state and report documents must still be readable
     * when synchronize runs; otherwise the item stays queued.
     */
    public static void storeSynchro(final Context context, final ContentType synchroType, final String synchroItemId) {
        final String key = synchroKey(context, synchroType);
        Prefs.addToSet(context, key, synchroItemId);

        AppLog.debug(LOG_TAG, "SYNCHRO STORED synchroType: " + key + "; synchroItemId: " + synchroItemId);
    }
}
