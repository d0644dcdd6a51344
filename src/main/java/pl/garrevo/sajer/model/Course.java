package pl.garrevo.sajer.model;

import com.sejer.biblioexos.R;

import java.io.Serializable;

import pl.garrevo.sajer.AppConfig;

public class Course implements Serializable {

	public static final String EXTRA_COURSE = AppConfig.getPackageName()
			+ ".course.item";

	private String coverUrl;
	private String courseId;
	private String group;
	private String section;
	private String status;
	private String title;
	private String validity;
	private String code;

	public Course(final String courseId, final String title,
			final String coverUrl, final String validity,
			final String status) {

		this.courseId = courseId;
		this.title = title;
		this.coverUrl = coverUrl;
		this.validity = validity;
		this.status = status;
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

		return (!validity.equals("false") && !validity.isEmpty()) ? AppConfig
				.getContext().getResources().getString(R.string.valitdy)
				+ " " + validity : "";
	}

	public boolean isAvailable() {

		return true;
	}

	public void setCode(final String code) {

		this.code = code;
	}

	public void setGroup(final String group) {

		this.group = group;
	}

	public void setSection(final String section) {

		this.section = section;
	}

}
