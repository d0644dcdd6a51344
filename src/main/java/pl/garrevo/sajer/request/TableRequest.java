/*
 * Reuses CourseFileStore unchanged under a second name, with the same constructor arguments.
 */
package pl.garrevo.sajer.request;

/**
 * Reads the course content that CourseFileStore stores (same file).
 */
public class TableRequest extends CourseFileStore {

	public TableRequest(String token, String courseId) {
		super(token, courseId);
	}
}
