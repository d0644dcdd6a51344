/*
 * Holds the results for one content item (score, counters, time and per-page ReportPage entries)
 * and serializes them to XML. toXml writes a root element named by tagName that carries the
 * report's attributes and a modified-date taken from DateUtils.now at render time, then one
 * self-closing page element for each page. Scores are fraction strings that getScorePercent and
 * getPercentText turn into whole percentages. The constructor does not set state and lastAccess,
 * so both start null.
 */
package pl.garrevo.sajer.model;

import app.error.LoggedException;
import app.util.DateUtils;
import app.util.XmlUtils;

import java.util.ArrayList;

public class Report implements Entity {
    private String checksCount;
    private String score;
    private String tagName;
    private ArrayList<ReportPage> pages;
    private String id;
    private String errorsCount;
    private String version;
    private String mistakeCount;
    private String time;
    private String state;
    private String lastAccess;

    public Report(String id, String score, String errorsCount, String checksCount, String mistakeCount, String version, String time, String tagName) {
        this.id = id;
        this.score = score;
        this.errorsCount = errorsCount;
        this.checksCount = checksCount;
        this.mistakeCount = mistakeCount;
        this.version = version;
        this.time = time;
        this.tagName = tagName;
        this.pages = new ArrayList<>();
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
        // Only page names pass through XmlUtils.escape, so the id, score, counters, version and
        // time must contain no quotes or markup characters. Because modified-date is taken when
        // this runs, two renders of the same report can differ.
        xml.append("<" + this.tagName + " id=\"" + this.id + "\" score=\"" + this.score + "\" errors-count=\"" + this.errorsCount + "\" checks-count=\"" + this.checksCount + "\" mistake-count=\"" + this.mistakeCount + "\" modified-date=\"" + DateUtils.now() + "\" version=\"" + this.version + "\" time=\"" + this.time + "\">");

        // Pages are written in list order, one element for each entry.
        for (ReportPage reportPage : this.pages) {
            xml.append("<page number=\"" + reportPage.getNumber() + "\" name=\"" + XmlUtils.escape(reportPage.getName()) + "\" score=\"" + reportPage.getScore() + "\" errors-count=\"" + reportPage.getErrorsCount() + "\" checks-count=\"" + reportPage.getChecksCount() + "\" mistake-count=\"" + reportPage.getMistakeCount() + "\" time=\"" + reportPage.getTimeText() + "\" />");
        }

        xml.append("</" + this.tagName + ">");
        return xml.toString();
    }

    public String getChecksCount() {
        return this.checksCount;
    }

    public String render() {
        return this.toXml();
    }

    public String getErrorsCount() {
        return this.errorsCount;
    }

    public String getId() {
        return this.id;
    }

    public int getScorePercent() {
        try {
            // "0.5" gives 50 and "0,756" gives 76. A null or unparsable score is wrapped in a
            // LoggedException and gives 0.
            return Math.round(Float.parseFloat(this.score.replace(',', '.')) * 100.0F);
        } catch (Exception e) {
            new LoggedException(e);
            return 0;
        }
    }

    public long getTime() {
        // The time is parsed as a float and truncated toward zero, so "12.9" gives 12. There is no
        // catch here: an empty time throws NumberFormatException and a null time throws
        // NullPointerException.
        return (long)Float.parseFloat(this.time);
    }

    public String getMistakeCount() {
        return this.mistakeCount;
    }

    public String getScore() {
        return this.score;
    }

    public ArrayList<ReportPage> getPages() {
        return this.pages;
    }

    public String getPercentText() {
        // For example, a score of "0.5" gives "50%".
        return this.getScorePercent() + "%";
    }

    public String getVersion() {
        return this.version;
    }

    public String getState() {
        return this.state;
    }

    /**
     * The time as given, unparsed. In a course score list this is the duration spent.
     */
    public String getDuration() {
        return this.time;
    }

    public String getLastAccess() {
        return this.lastAccess;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setChecksCount(String checksCount) {
        this.checksCount = checksCount;
    }

    public void setErrorsCount(String errorsCount) {
        this.errorsCount = errorsCount;
    }

    public void setMistakeCount(String mistakeCount) {
        this.mistakeCount = mistakeCount;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setPages(ArrayList<ReportPage> pages) {
        // This replaces the list reference, so later changes to the passed list show up in toXml.
        this.pages = pages;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
