/*
 * Maps each content kind to a label and to the two SyncTarget objects used for it, both keyed by
 * the given id: createScoreFile builds the Object variant and createStateFile builds the Item
 * variant. ASSIGNMENT and ASSIGNMENT_JSON share the label "assignment" and get the same targets,
 * so code that picks a type by its label alone cannot tell them apart.
 */
package pl.garrevo.sajer.model;

import pl.garrevo.sajer.content.AssignmentItem;
import pl.garrevo.sajer.content.AssignmentObject;
import pl.garrevo.sajer.content.EbookItem;
import pl.garrevo.sajer.content.EbookObject;
import pl.garrevo.sajer.content.LessonItem;
import pl.garrevo.sajer.content.LessonObject;
import pl.garrevo.sajer.target.SyncTarget;

public enum ContentType {
    ASSIGNMENT("assignment"),
    LESSON("lesson"),
    EBOOK("ebook"),
    /**
     * Because this reuses the "assignment" label, getLabel returns the same string for it as for
     * ASSIGNMENT.
     */
    ASSIGNMENT_JSON("assignment");

    private String label;

    private ContentType(String name) {
        this.label = name;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * ASSIGNMENT_JSON gets an AssignmentObject, the same as ASSIGNMENT.
     */
    public SyncTarget createScoreFile(String id) {
        if (this.equals(ASSIGNMENT)) {
            return new AssignmentObject(id);
        } else if (this.equals(LESSON)) {
            return new LessonObject(id);
        } else if (this.equals(EBOOK)) {
            return new EbookObject(id);
        } else {
            return this.equals(ASSIGNMENT_JSON) ? new AssignmentObject(id) : null;
        }
    }

    public SyncTarget createStateFile(String id) {
        if (this.equals(ASSIGNMENT)) {
            return new AssignmentItem(id);
        } else if (this.equals(LESSON)) {
            return new LessonItem(id);
        } else if (this.equals(EBOOK)) {
            return new EbookItem(id);
        } else {
            // Each of the four current constants matches a branch, so null comes back only for a
            // constant added without its own branch here.
            return this.equals(ASSIGNMENT_JSON) ? new AssignmentItem(id) : null;
        }
    }
}
