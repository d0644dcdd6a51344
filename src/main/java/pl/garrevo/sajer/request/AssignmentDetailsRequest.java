/*
 * Passes the token and assignment id straight to AssignmentStore and overrides nothing, so its
 * behaviour is identical.
 */
package pl.garrevo.sajer.request;

/**
 * Reads the submission that AssignmentStore stores (same file).
 */
public class AssignmentDetailsRequest extends AssignmentStore {

	public AssignmentDetailsRequest(String token, String assignmentId) {
		super(token, assignmentId);
	}
}
