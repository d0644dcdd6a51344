/*
 * Reads one submission JSON file into a Submission made of its attached files, its text and its
 * score. loadSubmission parses the file, and parseSubmission gathers the three parts through
 * parseFiles, parseText and parseScore. parseScore also decodes the per-page scores, which arrive
 * as a JSON array packed into a string. A bad single attachment or page-score item is skipped,
 * while missing top-level keys throw JSONException to the caller.
 */
package pl.garrevo.sajer.parser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.LoggedException;
import app.util.FileUtil;
import pl.garrevo.sajer.data.PageScore;
import pl.garrevo.sajer.data.Score;
import pl.garrevo.sajer.data.Submission;
import pl.garrevo.sajer.data.SubmissionFile;

public class SubmissionParser {

    //region Submission

    private Submission parseSubmission(JSONObject jSubmission) throws JSONException {

        // The files array, text, id and score object are all required on the submission.
        ArrayList<SubmissionFile> attachments = parseFiles(jSubmission.getJSONArray("files"));
        String text = parseText(jSubmission);
        Score score = parseScore(jSubmission);

        return new Submission(attachments, text, score);
    }


    //region Files

    private String parseText(JSONObject jSubmission) throws JSONException {
        String text = jSubmission.getString("text");
        // The literal text "null" is treated like a missing value and becomes an empty string.
        if (text==null || text.equals("null"))
            text = "";
        return text;
    }

    private SubmissionFile parseFile(JSONObject jFile) throws JSONException {
        String id = jFile.getString("id");
        // When there is no file_id, the file's own id serves as both values.
        String fileId = id;
        if (jFile.has("file_id"))
            fileId = jFile.getString("file_id");
        String name = jFile.getString("name");
        return new SubmissionFile(id, fileId, name);
    }

    private ArrayList<SubmissionFile> parseFiles(JSONArray jAttachments){

        ArrayList<SubmissionFile> files = new ArrayList<>();

        int attCount = jAttachments.length();
        // Each attachment is parsed on its own; a failing one goes to LoggedException and is left
        // out.
        for (int a = 0; a < attCount; a++) {
            try {
                JSONObject jAttachment = jAttachments.getJSONObject(a);
                SubmissionFile file = parseFile(jAttachment);
                files.add(file);
            } catch (Exception ex){
                new LoggedException(ex);
            }
        }


        return files;
    }

    //endregion



    //region Scores

    private PageScore parsePageScore(JSONObject data) throws JSONException {

        // Every page-score key is required; a missing one throws, and parsePageScores then leaves
        // that page out.
        int pageNumber = data.getInt("page_number");
        String pageName = data.getString("page_name");
        int percentScore = data.getInt("percent_score");
        int errorCount = data.getInt("errors_count");
        int checkCount = data.getInt("checks_count");
        int mistakeCount = data.getInt("mistake_count");
        int time = data.getInt("time");

        return new PageScore(pageNumber, pageName, percentScore, errorCount, checkCount, mistakeCount, time);
    }

    private ArrayList<PageScore> parsePageScores(JSONObject jScore) throws JSONException {

        ArrayList<PageScore> scores = new ArrayList<>();
        // the paginated score is a JSON array encoded as a string
        String sPagedScores = jScore.getString("paginated_score");
        // A string that is not a JSON array throws here and fails the whole submission, unlike a
        // bad single item below.
        JSONArray jPagedScores = new JSONArray(sPagedScores);

        int scoreCount = jPagedScores.length();
        for (int a = 0; a < scoreCount; a++) {
            // A failed page goes to LoggedException and is skipped, so the list can be shorter
            // than the array.
            try {
                JSONObject jScoreItem = jPagedScores.getJSONObject(a);
                PageScore score = parsePageScore(jScoreItem);
                scores.add(score);
            } catch (Exception ex){
                new LoggedException(ex);
            }
        }


        return scores;
    }

    private Score parseScore(JSONObject jSubmission) throws JSONException {

        // The score id comes from the submission's own "id", not from the nested score object.
        long id = jSubmission.getLong("id");

        JSONObject jScore = jSubmission.getJSONObject("score");
        String score = jScore.getString("score");
        int errorCount = jScore.getInt("errors_count");
        int checkCount = jScore.getInt("checks_count");
        int mistakeCount = jScore.getInt("mistake_count");
        String totalTime = jScore.getString("total_time");

        Score submissionScore = new Score(id, score, errorCount, checkCount, mistakeCount, totalTime);

        ArrayList<PageScore> scores = parsePageScores(jScore);
        submissionScore.setPageScores(scores);

        return submissionScore;

    }


    //endregion

    //endregion


    public JSONObject readJson(File file) {
        // Returns null when the file cannot be read or parsed, so callers must check for null.
        JSONObject jPackage = null;
        try {

            String json = FileUtil.readText(file);
            jPackage = new JSONObject(json);

        } catch (Exception e) {
            new LoggedException(e);
        }
        return jPackage;
    }

    //region Methods

    public Submission loadSubmission(File file) throws JSONException {

        String json = FileUtil.readText(file);
        JSONObject jSubmission = new JSONObject(json);

        return parseSubmission(jSubmission);
    }

    //endregion

}
