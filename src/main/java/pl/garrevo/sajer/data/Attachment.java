/*
 * Holds one attachment as three strings fixed at construction; FilesUploadQuery passes a list of
 * these to AssignmentFiles to build its request body.
 */
package pl.garrevo.sajer.data;

/**
 * A file attached to an assignment: its server path, its numeric media id and its name.
 */
public class Attachment {

	private final String path;
	private final String id;
	private final String name;

	public Attachment(final String path, final String id, final String name) {

		this.path = path;
		this.id = id;
		this.name = name;
	}

	public String getId() {

		return id;
	}

	public String getName() {

		return name;
	}
}
