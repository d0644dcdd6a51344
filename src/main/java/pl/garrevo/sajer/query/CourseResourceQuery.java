/*
 * Fixes the tag to "ebook", so it fetches ebook-scores into an ebook_scores file.
 */
package pl.garrevo.sajer.query;

/**
 * The ebook scores of one course.
 */
public class CourseResourceQuery extends CourseScoreQuery {

	public CourseResourceQuery(String courseId) {
		super(courseId, "ebook");
	}
}
