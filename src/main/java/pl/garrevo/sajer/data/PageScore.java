/*
 * Holds one page's result as fixed values: its number and name, the percent, the counts of errors,
 * checks and mistakes, and the time. Every field is final and is set in the one constructor.
 */
package pl.garrevo.sajer.data;

/**
 * The score of one lesson page in a submission.
 */
public class PageScore {

	private final int number;
	private final String name;
	private final int percent;
	private final int errorsCount;
	private final int checksCount;
	private final int mistakeCount;
	private final int time;

	public PageScore(final int number, final String name, final int percent, final int errorsCount,
			final int checksCount, final int mistakeCount, final int time) {

		this.number = number;
		this.name = name;
		this.percent = percent;
		this.errorsCount = errorsCount;
		this.checksCount = checksCount;
		this.mistakeCount = mistakeCount;
		this.time = time;
	}
}
