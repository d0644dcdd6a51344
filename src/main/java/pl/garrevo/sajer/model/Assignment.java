/*
 * Holds one assignment as received and turns its raw text fields into display values. Status codes
 * are mapped to icons, labels and the AssignmentStatus checks. The score text becomes a
 * percentage, and the due date is reformatted or compared with now. An optional Lesson is attached
 * after construction.
 */
package pl.garrevo.sajer.model;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.util.DateUtils;
import app.core.common.util.HtmlText;

import java.io.Serializable;

import pl.garrevo.sajer.AppConfig;

public class Assignment implements Serializable {

	/**
	 * Extra key built from the app package name plus ".assignment.item".
	 */
	public static final String EXTRA_ASSIGNMENT = AppConfig.getPackageName()
			+ ".assignment.item";
	private boolean enableTextEditor;
	private String assignmentId;
	private String teacherName;
	private String description;
	private boolean allowToUploadFile;
	private String status;
	private String schoolClassName;
	private String dueDate;
	private String checksCount;
	private String score;
	private String errorsCount;
	private String originalErrorsCount;
	private int progressValue;
	private String blockAfterDueDate;
	private String subjectName;
	private String title;
	private String courseId;
	private String singleAccess;
	private Lesson lesson;

	public Assignment(final String assignmentId, final String status,
			final String dueDate, final String score, final String errorsCount,
			final String checksCount, final String mistakeCount, final String teacherName,
			final String courseId, final String blockAfterDueDate,
			final String singleAccess, final boolean allowToUploadFile,
			final boolean enableTextEditor) {

		this.assignmentId = assignmentId;
		// Title, description, class name and subject start empty until their setters are called.
		this.title = "";
		this.description = "";
		this.status = status;
		this.dueDate = dueDate;
		this.score = score;
		this.errorsCount = errorsCount;
		this.checksCount = checksCount;
		// The original error count is a copy of errorsCount taken at construction.
		this.originalErrorsCount = errorsCount;
		this.teacherName = teacherName;
		this.courseId = courseId;
		this.blockAfterDueDate = blockAfterDueDate;
		this.singleAccess = singleAccess;
		this.allowToUploadFile = allowToUploadFile;
		this.enableTextEditor = enableTextEditor;
		this.schoolClassName = "";
		this.subjectName = "";
	}

	public String getDescription() {

		// HTML is reduced to plain text, line breaks become spaces, and a remaining &oacute;
		// entity is turned into ó.
		String text = HtmlText.toPlainText(description);
		text = text.replaceAll("\n", " ");
		text = text.replaceAll("&oacute;", "ó");

		return text;
	}

	public String getDueDate() {

		// The raw date is reformatted as dd/MM/yyyy; an empty result is shown as a dash.
		String result = DateUtils.format("dd/MM/yyyy", dueDate);
		return result.isEmpty() ? "-" : result;
	}

	public int getProgress() {

		// A progress of 0 counts as unset and falls back to the score percent, so an explicit 0
		// shows the score instead.
		return progressValue == 0 ? getScorePercent() : progressValue;
	}

	public String getAssignmentId() {

		return assignmentId;
	}

	public int getScorePercent() {

		try {
			// A blank score counts as 0 and a decimal comma is accepted. For example, " 0,85 "
			// becomes "0.85", times 100 is 85.0, rounded to 85. Any parse failure, a null score
			// included, is logged and gives 0.
			String value = score.trim().isEmpty() ? "0" : score.trim();
			value = value.replace(',', '.');
			return Math.round(Float.parseFloat(value) * 100);
		} catch (Exception ex) {
			new LoggedException(ex, false);
			return 0;
		}
	}

	public Lesson getLesson() {

		return lesson;
	}

	public String getOriginalErrorsCount() {

		return originalErrorsCount;
	}

	public String getSchoolClassName() {

		return schoolClassName;
	}

	public String getStatus() {

		return status;
	}

	public int getStatusIcon() {

		try {
			// Status 1 gets the outline play icon, 2 the filled play icon and any other integer
			// the done icon. Text that is not an integer is logged and gives -1.
			switch (Integer.parseInt(status)) {
			case 1:
				return R.drawable.ic_play_circle_outline_black_48dp;
			case 2:
				return R.drawable.ic_play_circle_filled_black_48dp;
			default:
				return R.drawable.ic_done_black_48dp;
			}
		} catch (Exception ex) {
			new LoggedException(ex);
			return -1;
		}
	}

	public int getStatusLabel() {

		try {
			// Codes 2 to 5 have their own labels, and every other integer, 1 included, gets the
			// first label. A non-numeric status is logged and gives the blank string.
			switch (Integer.parseInt(status)) {
			case 2:
				return R.string.assignment_status_2;
			case 3:
				return R.string.assignment_status_3;
			case 4:
				return R.string.assignment_status_4;
			case 5:
				return R.string.assignment_status_5;
			default:
				return R.string.assignment_status_1;
			}
		} catch (Exception ex) {
			new LoggedException(ex);
			return R.string.blank;
		}
	}

	public String getProgressText() {

		return getProgress() + "%";
	}

	public String getScoreText() {

		return getScorePercent() + "%";
	}

	public String getSubjectName() {

		return subjectName;
	}

	public String getTeacherName() {

		return teacherName;
	}

	public String getTitle() {

		return title;
	}

	public boolean isSingleAccess() {

		// Boolean.parseBoolean is true only for "true" in any letter case, so null or other text
		// reads as false.
		return Boolean.parseBoolean(singleAccess);
	}

	public boolean isExpired() {

		// The due date is read as yyyy-MM-dd here, while getDueDate formats it as dd/MM/yyyy. A
		// compareToNow result of 0 or less counts as expired.
		return DateUtils.compareToNow(dueDate, "yyyy-MM-dd") <= 0;
	}

	public boolean isBlockedAfterDueDate() {

		return Boolean.parseBoolean(blockAfterDueDate);
	}

	public void setDescription(final String description) {

		this.description = description;
	}

	public boolean isSubmitted() {

		// These four checks compare the raw status text with the AssignmentStatus codes.
		return AssignmentStatus.isSubmittedCode(status);
	}

	public boolean isCompleted() {

		return AssignmentStatus.isCompletedCode(status);
	}

	public boolean isNotStarted() {

		return AssignmentStatus.isNotStartedCode(status);
	}

	public boolean isOngoing() {

		return AssignmentStatus.isOngoingCode(status);
	}

	public void setProgressValue(final int progress) {

		this.progressValue = progress;
	}

	public void setLesson(final Lesson lesson) {

		this.lesson = lesson;
	}

	public void setSchoolClassName(final String schoolClassName) {

		this.schoolClassName = schoolClassName;
	}

	public boolean isFileUploadAllowed() {

		return allowToUploadFile;
	}

	public boolean hasLesson() {

		// Both a null remote URL and the literal text "null" count as no lesson.
		return getLesson().getRemoteUrl() != null
				&& !getLesson().getRemoteUrl().equals("null");
	}

	public boolean isTextEditorEnabled() {

		return enableTextEditor;
	}

	public void setScore(final String score) {

		this.score = score;
	}

	public void setStatus(final String status) {

		this.status = status;
	}

	public void setSubjectName(final String subjectName) {

		this.subjectName = subjectName;
	}

	public void setTitle(final String title) {

		this.title = title;
	}

	public String getChecksCount() {

		return checksCount;
	}

	public String getErrorsCount() {

		return errorsCount;
	}
}
