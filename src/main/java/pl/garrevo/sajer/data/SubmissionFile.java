/*
 * Immutable record of one submitted file as three strings; the entry id and the name are read
 * back, and the stored file id is kept alongside.
 */
package pl.garrevo.sajer.data;

/**
 * One file of a submission: its entry id, the stored file id and the file name.
 */
public class SubmissionFile {

	private final String id;
	private final String fileId;
	private final String name;

	public SubmissionFile(final String id, final String fileId, final String name) {

		this.id = id;
		this.fileId = fileId;
		this.name = name;
	}

	public String getId() {

		return id;
	}

	public String getName() {

		return name;
	}
}
