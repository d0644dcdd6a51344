/*
 * Holds the logged-in user's login and four capability flags. The fields are not final, but there
 * are no setters, so they are fixed once a constructor has run.
 */
package pl.garrevo.sajer.data;

/**
 * The profile of the logged-in user. The no-argument user is an anonymous one with every flag
 * false.
 */
public class SessionUser {

	private String login;
	private boolean classes;
	private boolean assignments;
	private boolean schoolStudent;
	private boolean schoolTeacher;

	public SessionUser() {

		// Delegates to the full constructor with an empty login, so getLogin returns an empty
		// string rather than null, and every has- and is- check returns false.
		this("", false, false, false, false);
	}

	public SessionUser(final String login, final boolean classes, final boolean assignments,
			final boolean schoolStudent, final boolean schoolTeacher) {

		this.login = login;
		this.classes = classes;
		this.assignments = assignments;
		this.schoolStudent = schoolStudent;
		this.schoolTeacher = schoolTeacher;
	}

	public String getLogin() {

		return login;
	}

	public boolean hasClasses() {

		return classes;
	}

	public boolean hasAssignments() {

		return assignments;
	}

	public boolean isSchoolStudent() {

		return schoolStudent;
	}

	public boolean isSchoolTeacher() {

		return schoolTeacher;
	}
}
