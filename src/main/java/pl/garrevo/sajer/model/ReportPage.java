/*
 * One page's results within a Report: its number, name, score fraction, counters and time, all
 * kept as strings. Report.toXml reads them back through the getters to write its page elements.
 */
package pl.garrevo.sajer.model;

import app.error.LoggedException;

public class ReportPage {
    private String checksCount;
    private String score;
    private String name;
    private String errorsCount;
    private String number;
    private String mistakeCount;
    private String time;

    public ReportPage(String number, String name, String score, String errorsCount, String checksCount, String mistakeCount, String time) {
        this.number = number;
        this.name = name;
        this.score = score;
        this.errorsCount = errorsCount;
        this.checksCount = checksCount;
        this.mistakeCount = mistakeCount;
        this.time = time;
    }

    public String getChecksCount() {
        return this.checksCount;
    }

    public String getErrorsCount() {
        return this.errorsCount;
    }

    public int getScorePercent() {
        try {
            // "0.9" gives 90 and "0,25" gives 25. A failed parse is wrapped in a LoggedException
            // and gives 0.
            return Math.round(Float.parseFloat(this.score.replace(',', '.')) * 100.0F);
        } catch (Exception e) {
            new LoggedException(e);
            return 0;
        }
    }

    /**
     * The time must be an integer string. "12.5" throws NumberFormatException, unlike
     * Report.getTime. An empty time (the page reported none) gives 0.
     */
    public long getTime() {
        // A null time throws NullPointerException here, before any parsing.
        if (this.time.isEmpty()) {
            return 0;
        }
        return Long.parseLong(this.time);
    }

    public String getMistakeCount() {
        return this.mistakeCount;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public String getPreviousNumber() {
        try {
            // Returns the page number minus one, so "3" gives "2" and "1" gives "0". A non-integer
            // number is wrapped in a LoggedException and gives "0".
            return String.valueOf(Integer.parseInt(this.number) - 1);
        } catch (Exception e) {
            new LoggedException(e);
            return "0";
        }
    }

    public String getScore() {
        return this.score;
    }

    public String getTimeText() {
        // Returns the raw time string, which Report.toXml writes unchanged into the page's time
        // attribute.
        return this.time;
    }
}
