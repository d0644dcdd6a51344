/*
 * Fixes the tag to "lesson", so it fetches lesson-scores into a lesson_scores file.
 */
package pl.garrevo.sajer.query;

/**
 * The lesson scores of one course.
 */
public class CourseLessonQuery extends CourseScoreQuery {

	public CourseLessonQuery(String courseId) {
		super(courseId, "lesson");
	}
}
