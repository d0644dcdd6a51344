/*
 * Wraps a list of assignments and returns the same list object it was given, so changes through
 * either are shared.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

import pl.garrevo.sajer.model.Assignment;

public class AssignmentList {

	private final ArrayList<Assignment> assignments;

	public AssignmentList(final ArrayList<Assignment> assignments) {

		this.assignments = assignments;
	}

	public ArrayList<Assignment> getAssignments() {

		return assignments;
	}
}
