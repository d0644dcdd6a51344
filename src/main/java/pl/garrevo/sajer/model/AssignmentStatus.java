/*
 * Maps the text status codes "1" to "5" to named states and back, and offers checks that test raw
 * code text against one state.
 */
package pl.garrevo.sajer.model;

public enum AssignmentStatus {

	/**
	 * Each state pairs the code stored in Assignment.status with the key used by getStatusKey.
	 */
	NOT_STARTED("1", "not_started"), ONGOING("2", "ongoing"), SUBMITTED("3",
			"submitted"), COMPLETED("4", "completed"), ARCHIVED("5", "archived");

	private String code;
	private String key;

	private AssignmentStatus(final String code, final String key) {

		this.code = code;
		this.key = key;
	}

	public static AssignmentStatus fromCode(String code) {

		// Comparison is by exact text, so " 2" or "02" finds no state and null is returned.
		if (code.equals(AssignmentStatus.NOT_STARTED.getCode())) {
			return AssignmentStatus.NOT_STARTED;
		} else if (code.equals(AssignmentStatus.ONGOING.getCode())) {
			return AssignmentStatus.ONGOING;
		} else if (code.equals(AssignmentStatus.SUBMITTED.getCode())) {
			return AssignmentStatus.SUBMITTED;
		} else if (code.equals(AssignmentStatus.COMPLETED.getCode())) {
			return AssignmentStatus.COMPLETED;
		} else if (code.equals(AssignmentStatus.ARCHIVED.getCode())) {
			return AssignmentStatus.ARCHIVED;
		}

		return null;
	}

	public static boolean isCompletedCode(final String code) {

		// These checks call equals on the argument, so the code passed in must not be null.
		return code.equals(AssignmentStatus.COMPLETED.getCode());
	}

	public static boolean isNotStartedCode(final String code) {

		return code.equals(AssignmentStatus.NOT_STARTED.getCode());
	}

	public static boolean isOngoingCode(final String code) {

		return code.equals(AssignmentStatus.ONGOING.getCode());
	}

	public static boolean isSubmittedCode(final String code) {

		return code.equals(AssignmentStatus.SUBMITTED.getCode());
	}

	public String getCode() {

		return code;
	}

	public String getStatusKey() {

		// For ONGOING this gives "status_ongoing".
		return "status_" + this.key;
	}
}
