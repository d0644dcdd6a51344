/*
 * Wraps a course for listing; a course entry is never locked.
 */
package pl.garrevo.sajer.model;

public class CourseEntry implements Lockable {

	private Course course;

	public CourseEntry(final Course course) {

		this.course = course;
	}

	@Override
	public boolean isLocked() {

		return false;
	}

	public Course getCourse() {

		return course;
	}
}
