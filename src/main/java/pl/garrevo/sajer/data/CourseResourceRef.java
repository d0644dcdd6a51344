/*
 * Immutable pair of a course id and a resource id inside that course, set once at construction and
 * read back through the getters.
 */
package pl.garrevo.sajer.data;

/**
 * Where a lesson lives: the course and the resource id inside it.
 */
public class CourseResourceRef {

	private final String courseId;
	private final String resourceId;

	public CourseResourceRef(final String courseId, final String resourceId) {

		this.courseId = courseId;
		this.resourceId = resourceId;
	}

	public String getCourseId() {

		return courseId;
	}

	public String getResourceId() {

		return resourceId;
	}
}
