/*
 * Binds ReportFile to "assignment": api/assignment/{id}/score and assignment_{id}_score.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The score document of one assignment.
 */
public class AssignmentObject extends ReportFile {

	public AssignmentObject(String id) {
		super("assignment", id);
	}
}
