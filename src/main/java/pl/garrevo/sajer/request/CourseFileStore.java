/*
 * ResourceRequest uses the URL, file and token to run the exchange, and parse hands the stored
 * JSON to CourseContentParser.
 */
package pl.garrevo.sajer.request;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.CourseContentParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The content of one course: GET api/courses/{id} into the user folder, read as a CourseContent.
 */
public class CourseFileStore implements SyncTarget {

	private final String token;
	private final String courseId;

	public CourseFileStore(String token, String courseId) {
		this.token = token;
		this.courseId = courseId;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/courses/" + courseId;
	}

	@Override
	public File getFile() {
		// For example, course 42 is kept as course_42.json inside getDirectory.
		return new File(getDirectory(), "course_" + courseId + ".json");
	}

	/**
	 * getFile builds on this method, so a subclass that overrides it moves its cache file.
	 */
	public File getDirectory() {
		return AppConfig.getUserFolder();
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Object parse(File file) throws Exception {
		return new CourseContentParser().parseCourseContent(file);
	}
}
