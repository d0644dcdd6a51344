/*
 * Binds ReportFile to "lesson": api/lesson/{id}/score and lesson_{id}_score.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The score document of one lesson.
 */
public class LessonObject extends ReportFile {

	public LessonObject(String id) {
		super("lesson", id);
	}
}
