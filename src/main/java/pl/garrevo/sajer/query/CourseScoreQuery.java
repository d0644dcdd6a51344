/*
 * Subclasses fix the tag, which selects the URL, the cache file name and the XML element that
 * parse reads. For example, tag "lesson" and course 42 give courses/42/lesson-scores under the API
 * URL and course_42_lesson_scores.xml in the user folder. The same getUrl and getFile serve both
 * SyncTarget and CourseDownload.
 */
package pl.garrevo.sajer.query;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.download.CourseDownload;
import pl.garrevo.sajer.model.ItemList;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The scores of one course's lessons or ebooks: GET api/courses/{id}/{tag}-scores, an XML list of
 * {@code <tag id state duration last-access><score score errors-count checks-count
 * mistake-count/></tag>}, kept in the user folder and read as an ItemList of Reports.
 */
public abstract class CourseScoreQuery implements SyncTarget, CourseDownload {

	private final String courseId;
	private final String tag;

	protected CourseScoreQuery(String courseId, String tag) {
		this.courseId = courseId;
		this.tag = tag;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/courses/" + courseId + "/" + tag + "-scores";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "course_" + courseId + "_" + tag + "_scores.xml");
	}

	/**
	 * The stored document, or null when there is none or it cannot be read.
	 */
	public Document loadDocument() {
		try {
			// Always reads getFile rather than a given file; any failure, including a missing
			// file, is logged and gives null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getFile());
		} catch (Exception e) {
			new LoggedException(e);
			return null;
		}
	}

	@Override
	public Object parse(File file) throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// getElementsByTagName matches the tag at any depth and in document order, so items are
		// found however deeply the reply nests them.
		final NodeList items = doc.getElementsByTagName(tag);
		final ArrayList<Report> reports = new ArrayList<>();
		for (int i = 0; i < items.getLength(); i++) {
			// The cast holds because getElementsByTagName returns only element nodes.
			final Element item = (Element) items.item(i);
			final NodeList scores = item.getElementsByTagName("score");
			// When there is no score child, the item itself supplies the score attributes; DOM
			// getAttribute returns an empty string for an absent attribute, so missing values
			// never come through as null.
			final Element score = scores.getLength() > 0 ? (Element) scores.item(0) : item;
			// The tag is passed into every Report, so each one records whether it came from lesson
			// or ebook scores.
			final Report report = new Report(item.getAttribute("id"), score.getAttribute("score"),
					score.getAttribute("errors-count"), score.getAttribute("checks-count"),
					score.getAttribute("mistake-count"), "", item.getAttribute("duration"), tag);
			report.setState(item.getAttribute("state"));
			report.setLastAccess(item.getAttribute("last-access"));
			reports.add(report);
		}
		return new ItemList(reports);
	}
}
