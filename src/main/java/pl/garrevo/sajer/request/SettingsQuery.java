/*
 * Fetches the course list with the caller's token into courses.json in the user folder. It reads
 * the list back through CourseParser.parseCourseList, and the request is a GET because there is no
 * body.
 */
package pl.garrevo.sajer.request;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.CourseParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The course list: GET api/courses into the user folder, read as a CollectionList.
 */
public class SettingsQuery implements SyncTarget {

	private final String token;

	public SettingsQuery(String token) {
		this.token = token;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/courses";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "courses.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Object parse(File file) throws Exception {
		return new CourseParser().parseCourseList(file);
	}
}
