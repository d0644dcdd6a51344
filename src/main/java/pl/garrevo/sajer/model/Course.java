/*
 * Holds one course's identity and display data. It is Serializable so it can travel as the
 * EXTRA_COURSE intent extra, as CourseRoute does.
 */
package pl.garrevo.sajer.model;

import com.sejer.biblioexos.R;

import java.io.Serializable;

import pl.garrevo.sajer.AppConfig;

public class Course implements Serializable {

	public static final String EXTRA_COURSE = AppConfig.getPackageName()
			+ ".course.item";

	private String coverUrl;
	private String courseId;
	/**
	 * Group, section and description are not constructor arguments and stay null until set.
	 */
	private String group;
	private String section;
	private String basedOnId;
	private String title;
	private String validity;
	private String description;

	public Course(final String courseId, final String title,
			final String coverUrl, final String validity,
			final String basedOnId) {

		this.courseId = courseId;
		this.title = title;
		this.coverUrl = coverUrl;
		this.validity = validity;
		this.basedOnId = basedOnId;
	}

	public String getCoverUrl() {

		return coverUrl;
	}

	public String getCourseId() {

		return courseId;
	}

	public String getGroup() {

		return group;
	}

	public String getSection() {

		return section;
	}

	public String getTitle() {

		return title;
	}

	public String getValidityText() {

		// Validity text "false" or empty yields an empty string. Otherwise it yields the localised
		// validity label, a space and the raw value, with the label read through AppConfig's
		// context.
		return (!validity.equals("false") && !validity.isEmpty()) ? AppConfig
				.getContext().getResources().getString(R.string.valitdy)
				+ " " + validity : "";
	}

	public boolean isAvailable() {

		// Always true; no field is consulted.
		return true;
	}

	public void setDescription(final String description) {

		this.description = description;
	}

	public void setGroup(final String group) {

		this.group = group;
	}

	public void setSection(final String section) {

		this.section = section;
	}

}
