/*
 * FileItemQuery implements this; its getChecksum returns null and its getClient builds a new
 * ClientInfo on each call.
 */
package pl.garrevo.sajer.queue;

import java.io.File;

/**
 * An item handed to a downloader as it is: its url, file, checksum and client.
 */
public interface DownloadItem {

	String getUrl();

	File getFile();

	String getChecksum();

	Object getClient();
}
