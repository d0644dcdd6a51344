/*
 * Holds one submission's score totals, fixed at construction, plus a list of per-page scores that
 * can be replaced.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

/**
 * The score of a submission, with one PageScore per lesson page.
 */
public class Score {

	private final long id;
	private final String score;
	private final int errorsCount;
	private final int checksCount;
	private final int mistakeCount;
	private final String totalTime;
	/**
	 * Starts as an empty list, so a score without page data has no pages rather than null;
	 * setPageScores replaces the reference, and passing null stores null.
	 */
	private ArrayList<PageScore> pageScores = new ArrayList<>();

	public Score(final long id, final String score, final int errorsCount, final int checksCount,
			final int mistakeCount, final String totalTime) {

		this.id = id;
		this.score = score;
		this.errorsCount = errorsCount;
		this.checksCount = checksCount;
		this.mistakeCount = mistakeCount;
		this.totalTime = totalTime;
	}

	public void setPageScores(final ArrayList<PageScore> pageScores) {

		this.pageScores = pageScores;
	}
}
