/*
 * Each save method loads the score XML through its query and finds the ebook or lesson element by
 * id. It then updates four attributes on that element's first score child and writes the document
 * back to the query's file. A missing element only logs a warning. The two load methods only build
 * requests for the course's two score files, using the course id given to the constructor.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;

import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.garrevo.sajer.query.CourseLessonQuery;
import pl.garrevo.sajer.query.CourseResourceQuery;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.model.Report;

/**
 * Reads and writes score attributes in the course's locally stored score files for ebooks and
 * lessons.
 */
public class ScoreSync {
    private Context context;
    private String courseId;

    public ScoreSync(Context context, String courseId) {
        this.context = context;
        this.courseId = courseId;
    }

    /**
     * Only builds the download request for the course's ebook scores; running it is left to the
     * caller.
     */
    public DownloadRequest loadEbookContent() {
        CourseResourceQuery query = new CourseResourceQuery(courseId);
        return RequestFactory.createForCourse(context, query);
    }

    /**
     * Lesson counterpart of loadEbookContent; the request is built here but not run.
     */
    public DownloadRequest loadLessonContent() {
        CourseLessonQuery query = new CourseLessonQuery(courseId);
        return RequestFactory.createForCourse(context, query);
    }

    public void saveEbookScore(String resourceId, Report report) {
        CourseResourceQuery query = new CourseResourceQuery(courseId);
        Document doc = query.loadDocument();
        Element resourceElement = XmlUtils.findElement(doc, "ebook", resourceId);

        if (resourceElement != null) {
            // Only the first score child is updated, and the element is expected to have one;
            // item(0) is null when it has none.
            Element scoreElement = (Element)resourceElement.getElementsByTagName("score").item(0);
            // Attribute names here use hyphens, while AssignmentSync writes the same report values
            // under underscore keys in JSON.
            scoreElement.setAttribute("score", report.getScore());
            scoreElement.setAttribute("errors-count", report.getErrorsCount());
            scoreElement.setAttribute("checks-count", report.getChecksCount());
            scoreElement.setAttribute("mistake-count", report.getMistakeCount());
            // The whole document is written back to the file it was loaded from.
            XmlUtils.writeDocument(doc, query.getFile());
            AppLog.debug("MLIBRO", "SYNCHRO ebooks_score_save: " + query.getFile().getName());
        } else {
            AppLog.warn("MLIBRO", "SYNCHRO ebooks_score_save_error: " + query.getFile().getName());
        }
    }

    public void saveLessonScore(String lessonId, Report report) {
        CourseLessonQuery query = new CourseLessonQuery(courseId);
        Document doc = query.loadDocument();

        // Same lookup as in saveEbookScore, using the "lesson" tag.
        Element lessonElement = XmlUtils.findElement(doc, "lesson", lessonId);

        if (lessonElement != null) {
            Element scoreElement = (Element)lessonElement.getElementsByTagName("score").item(0);
            scoreElement.setAttribute("score", report.getScore());
            scoreElement.setAttribute("errors-count", report.getErrorsCount());
            scoreElement.setAttribute("checks-count", report.getChecksCount());
            scoreElement.setAttribute("mistake-count", report.getMistakeCount());
            XmlUtils.writeDocument(doc, query.getFile());
            AppLog.debug("MLIBRO", "SYNCHRO lessons_score_save: " + query.getFile().getName());
        } else {
            AppLog.warn("MLIBRO", "SYNCHRO lessons_score_save_error: " + query.getFile().getName());
        }
    }
}
