/*
 * Holds one downloadable lesson: its remote URL, size text, score and progress counters, plus
 * local paths derived from its id. The archive is tmp/lesson_<id>.zip and the extracted content
 * goes to data/lesson_<id>, both under AppConfig folders; a start.html in that directory marks
 * extraction as done. isArchiveComplete compares the zip length with the size text, and getScore
 * turns a fraction string into a percentage. The download task and receiver are transient, so they
 * are dropped on serialization while the flags and counters are kept.
 */
package pl.garrevo.sajer.model;

import android.content.BroadcastReceiver;

import app.error.LoggedException;
import app.util.AndroidUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.sync.LessonController.DownloadLessonTask;

import java.io.File;
import java.io.Serializable;

public class Lesson implements Serializable {
    private boolean completed;
    private String checksCount;
    private String pageCount;
    private String errorsCount;
    private String mistakeCount;
    private String state;
    private String duration;
    private String lastAccess;
    private String id;
    private String scoreText;
    private String name;
    private String description;
    private String remoteUrl;
    private boolean opened;
    private String iconUrl;
    private String checksum;
    /**
     * Transient, so this is null again after the lesson is deserialized.
     */
    public transient DownloadLessonTask downloadTask;
    private String sizeText;
    public boolean selected = false;
    private boolean downloading = false;
    /**
     * Starts null; finalize hands whatever is stored here to AndroidUtils.unregisterReceiver.
     */
    public transient BroadcastReceiver receiver = null;
    private boolean downloaded;
    private String title;

    /**
     * A new lesson starts with score "0", an empty page count and every state flag false.
     */
    public Lesson(String id, String remoteUrl, String sizeText, String name, String iconUrl, String description) {
        this.id = id;
        this.remoteUrl = remoteUrl;
        this.sizeText = sizeText;
        this.name = name;
        this.iconUrl = iconUrl;
        this.description = description;
        this.scoreText = "0";
        this.completed = false;
        this.downloaded = false;
        this.opened = false;
        this.pageCount = "";
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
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

    public void setState(String state) {
        this.state = state;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * An empty page count keeps the previous value. A null page count throws
     * NullPointerException.
     */
    public void setPageCount(String pageCount) {
        if (!pageCount.isEmpty()) {
            this.pageCount = pageCount;
        }

    }

    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChecksCount() {
        return this.checksCount;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Each lesson id gets its own folder, so two lessons with different ids never share a
     * directory.
     */
    public File getDirectory() {
        return new File(AppConfig.getDataFolder(), "lesson_" + this.id);
    }

    public String getErrorsCount() {
        return this.errorsCount;
    }

    public String getMistakeCount() {
        return this.mistakeCount;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getChecksum() {
        return this.checksum;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Any exception from unregistering is printed and swallowed, so finalization still
        // completes.
        try {
            AndroidUtils.unregisterReceiver(null, this.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses scoreText as a fraction, accepting a comma as the decimal separator, and scales it to
     * a rounded percentage: "0,756" becomes 0.756 * 100 = 75.6, which rounds to 76. Any parse
     * failure, including a null scoreText, is wrapped in a LoggedException and gives 0.
     */
    public int getScore() {
        try {
            return Math.round(Float.parseFloat(this.scoreText.replace(',', '.')) * 100.0F);
        } catch (Exception e) {
            new LoggedException(e);
            return 0;
        }
    }

    public String getPageCount() {
        return this.pageCount;
    }

    /**
     * Doubles the declared size, so "1500" gives 3000. Empty size text has already become "0" in
     * getSizeText; non-numeric text is wrapped in a LoggedException and gives 0.
     */
    public long getExpectedSize() {
        try {
            return Long.parseLong(this.getSizeText()) * 2L;
        } catch (Exception e) {
            new LoggedException(e);
            return 0L;
        }
    }

    /**
     * Doubles the current length of the zip on disk, on the same scale as getExpectedSize, so the
     * two results can be compared. A missing file has length 0.
     */
    public long getFileSize() {
        try {
            return this.getZipFile().length() * 2L;
        } catch (Exception e) {
            new LoggedException(e);
            return 0L;
        }
    }

    public String getSizeText() {
        // Empty size text is read as "0" so the numeric parsers receive a number; a null sizeText
        // throws NullPointerException here.
        return this.sizeText.isEmpty() ? "0" : this.sizeText;
    }

    public File getStartPage() {
        return new File(this.getDirectory(), "start.html");
    }

    public ContentType getContentType() {
        return ContentType.LESSON;
    }

    public File getZipFile() {
        return new File(AppConfig.getTmpFolder(), "lesson_" + this.id + ".zip");
    }

    public String getName() {
        return this.name;
    }

    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    public String getFileName() {
        // lastIndexOf runs outside the try, so a null remoteUrl throws instead of returning null.
        int index = this.remoteUrl.lastIndexOf("/");

        try {
            // Takes the text after the last slash, so ".../files/intro.zip" gives "intro.zip".
            // With no slash the index is -1 and the whole URL comes back.
            return this.remoteUrl.substring(index + 1);
        } catch (Exception e) {
            new LoggedException(e, false);
            return null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isOpened() {
        return this.opened;
    }

    public boolean isArchiveComplete() {
        File zipFile = this.getZipFile();
        // The file must exist and its length must equal the raw, undoubled size text exactly, so a
        // partial download returns false. Non-numeric size text throws NumberFormatException here,
        // unlike getExpectedSize.
        return zipFile.exists() && Long.valueOf(this.getSizeText()).longValue() == zipFile.length();
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isExtracted() {
        // Extraction is judged only by whether start.html exists in the lesson directory.
        return this.getStartPage().exists();
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
