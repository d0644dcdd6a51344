/*
 * Holds the files, essay text and score of one submission, all set at construction; the files and
 * the text are read back through getters.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

/**
 * What the user handed in for one assignment: files, essay text and the score.
 */
public class Submission {

	private final ArrayList<SubmissionFile> files;
	private final String text;
	private final Score score;

	public Submission(final ArrayList<SubmissionFile> files, final String text, final Score score) {

		this.files = files;
		this.text = text;
		this.score = score;
	}

	public ArrayList<SubmissionFile> getFiles() {

		return files;
	}

	public String getText() {

		return text;
	}
}
