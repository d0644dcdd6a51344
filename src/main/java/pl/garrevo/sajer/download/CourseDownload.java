/*
 * Implemented by CourseScoreQuery, whose getUrl and getFile serve both this interface and
 * SyncTarget.
 */
package pl.garrevo.sajer.download;

import java.io.File;

/**
 * A course file fetched with the user's token: where it is and where it is kept.
 */
public interface CourseDownload {

	String getUrl();

	File getFile();
}
