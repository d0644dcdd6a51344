/*
 * Binds StateFile to "assignment": api/assignment/{id}/state and assignment_{id}_state.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The state document of one assignment.
 */
public class AssignmentItem extends StateFile {

	public AssignmentItem(String id) {
		super("assignment", id);
	}
}
