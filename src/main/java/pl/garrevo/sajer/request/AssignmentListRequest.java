/*
 * Adds nothing to JsonStore; the token goes straight to its constructor.
 */
package pl.garrevo.sajer.request;

/**
 * Reads the assignment list that JsonStore stores (same file).
 */
public class AssignmentListRequest extends JsonStore {

	public AssignmentListRequest(String token) {
		super(token);
	}
}
