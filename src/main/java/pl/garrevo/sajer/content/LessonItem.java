/*
 * Binds StateFile to "lesson": api/lesson/{id}/state and lesson_{id}_state.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The state document of one lesson.
 */
public class LessonItem extends StateFile {

	public LessonItem(String id) {
		super("lesson", id);
	}
}
