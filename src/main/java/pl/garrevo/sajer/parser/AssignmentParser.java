/*
 * Turns a JSON file of assignments into an AssignmentList. loadAssignments reads the file and
 * hands its "assignments" array to parseAssignments, which builds each entry through
 * parseAssignment. parseAssignment in turn calls the helpers for title, teacher, class, subject
 * and the embedded lesson fields. A failure inside one entry is caught and only that entry is
 * dropped. A file that cannot be read as an object with an "assignments" array throws
 * JSONException to the caller.
 */
package pl.garrevo.sajer.parser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.LoggedException;
import app.util.FileUtil;
import pl.garrevo.sajer.data.AssignmentList;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.model.Lesson;

public class AssignmentParser {



    //region Assignments

    private Assignment parseAssignment(JSONObject jsonAssignment) throws JSONException {

        // Required keys are read with getString and getInt, which throw JSONException when absent;
        // parseAssignments catches that, so one missing required key drops the whole assignment.
        String id = jsonAssignment.getString("assignment_id");
        String title = parseTitle(jsonAssignment);
        // Description is optional and stays empty when the key is absent.
        String description = "";
        if (jsonAssignment.has("description"))
            description = jsonAssignment.getString("description");
        String state = jsonAssignment.getString("state");

        String dueDateDescription = jsonAssignment.getString("due_date");
        String apiScore = jsonAssignment.getString("api_score");
        int grade = jsonAssignment.getInt("grade");
        String errorCount = jsonAssignment.getString("errors_count");
        String checkCount = jsonAssignment.getString("checks_count");
        String mistakeCount = jsonAssignment.getString("mistake_count");
        String teacherName = parseTeacherName(jsonAssignment.getJSONObject("teacher"));
        String courseId = jsonAssignment.getString("course_id");
        String blockAfterDueDate = jsonAssignment.getString("block_after_due_date");
        String singleAccess = jsonAssignment.getString("assignment_is_single_access");

        // Each flag is true only when its key exists and its text equals "true" ignoring case,
        // e.g. "TRUE"; a missing key, "1" or "false" all give false.
        boolean allowToUploadFile = jsonAssignment.has("allow_to_upload_file") && jsonAssignment.getString("allow_to_upload_file").equalsIgnoreCase("true");
        boolean enableTextEditor = jsonAssignment.has("enable_text_editor") && jsonAssignment.getString("enable_text_editor").equalsIgnoreCase("true");
        String schoolClassName = parseSchoolClassName(jsonAssignment);
        String subjectName = parseSubjectName(jsonAssignment);

        // The lesson is built from flat lesson_* keys on this same assignment object, not from a
        // nested object.
        Lesson lesson = parseLesson(jsonAssignment);



        Assignment assignment = new Assignment(id, state, dueDateDescription, apiScore, errorCount, checkCount, mistakeCount,
                teacherName, courseId, blockAfterDueDate, singleAccess, allowToUploadFile, enableTextEditor);
        assignment.setTitle(title);
        assignment.setDescription(description);
        assignment.setSchoolClassName(schoolClassName);
        assignment.setLesson(lesson);
        assignment.setSubjectName(subjectName);
        // The numeric grade is stored as the assignment's progress value.
        assignment.setProgressValue(grade);

        return assignment;

    }

    private Lesson parseLesson(JSONObject jsonAssignment) throws JSONException {
        String id = jsonAssignment.getString("lesson_id");
        String packageUrl = jsonAssignment.getString("lesson_url");
        String packageSize = jsonAssignment.getString("lesson_size");
        String title = jsonAssignment.getString("lesson_title");
        String iconUrl = jsonAssignment.getString("icon");
            String sCompleted = jsonAssignment.getString("expired");
        String pageCount = jsonAssignment.getString("pages");
        // The lesson description is always null for lessons built from assignments.
        String description = null;

        Lesson lesson = new Lesson(id, packageUrl, packageSize, title, iconUrl, description);
        // Only the exact text "1" marks the lesson completed; "0", "true" or any other text leaves
        // it not completed.
        boolean completed = sCompleted.equals("1");
        lesson.setCompleted(completed);
        lesson.setPageCount(pageCount);

        return lesson;
    }

    /**
     * Falls back to "-" when the key is missing or holds an empty string, so the class name is never
     * empty.
     */
    private String parseSchoolClassName(JSONObject jsonAssignment) throws JSONException {
        String value = "-";
        if (jsonAssignment.has("school_class_name"))
            value = jsonAssignment.getString("school_class_name");
        if (jsonAssignment.has("school_class_name") && value.isEmpty())
            value = "-";
        return value;
    }

    /**
     * Returns "-" when there is no subject key or its value is not an object, since optJSONObject
     * gives null then; a subject object without "name" throws.
     */
    private String parseSubjectName(JSONObject jsonAssignment) throws JSONException {
        String value = "-";
        JSONObject jSubject = null;
        if (jsonAssignment.has("subject"))
            jSubject = jsonAssignment.optJSONObject("subject");
        if (jSubject!=null)
            value = jSubject.getString("name");
        return value;
    }

    /**
     * Joins first and last name with a single space, e.g. "A" and "B" give "A B"; both keys are
     * required.
     */
    private String parseTeacherName(JSONObject jsonTeacher) throws JSONException {
        String firstName = jsonTeacher.getString("first_name");
        String lastName = jsonTeacher.getString("last_name");
        return firstName + " " + lastName;
    }

    /**
     * Prefers "title" and falls back to "lesson_title" when title is missing or empty, e.g. title
     * "" with lesson_title "Fractions" returns "Fractions"; lesson_title must exist in those
     * fallback cases.
     */
    private String parseTitle(JSONObject jsonAssignment) throws JSONException {
        String title = null;
        if (jsonAssignment.has("title"))
            title = jsonAssignment.getString("title");
        else
            title = jsonAssignment.getString("lesson_title");

        if (jsonAssignment.has("title") && title.isEmpty())
            title = jsonAssignment.getString("lesson_title");
        return title;
    }

    //endregion



    //region Methods

    public ArrayList<Assignment> parseAssignments(JSONArray jsonAssignments) {

        ArrayList<Assignment> assignments = new ArrayList<>();

        int itemCount = jsonAssignments.length();
        // Each element is parsed on its own; any exception for one element goes to LoggedException
        // and the loop moves on, so the list holds only entries that parsed and may be empty.
        for (int a = 0; a < itemCount; a++) {
            try {
                JSONObject jsonAssignment = jsonAssignments.getJSONObject(a);
                Assignment assignment = parseAssignment(jsonAssignment);
                assignments.add(assignment);
            } catch (Exception ex) {
                new LoggedException(ex);
            }
        }

        return assignments;
    }

    /**
     * Returns the file parsed as a JSONObject, or null when reading or parsing fails, so callers
     * must check for null.
     */
    public JSONObject readJson(File file) {
        JSONObject jPackage = null;
        try {

            String json = FileUtil.readText(file);
            jPackage = new JSONObject(json);

        } catch (Exception e) {
            new LoggedException(e);
        }
        return jPackage;
    }

    /**
     * Unlike readJson, failures here reach the caller: a malformed file or a missing "assignments"
     * array throws JSONException, while bad entries inside the array are only skipped.
     */
    public AssignmentList loadAssignments(File file) throws JSONException {

        String json = FileUtil.readText(file);
        JSONObject jPackage = new JSONObject(json);

        JSONArray jsonAssignments = jPackage.getJSONArray("assignments");
        ArrayList<Assignment> assignments = parseAssignments(jsonAssignments);
        return new AssignmentList(assignments);
    }



    //endregion

}
