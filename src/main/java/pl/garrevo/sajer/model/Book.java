/*
 * Describes a downloadable book. Identity and display data come from the constructor, while size,
 * URL and description are set later. The local copy lives in the downloads folder under the book's
 * file name.
 */
package pl.garrevo.sajer.model;

import java.io.File;
import java.io.Serializable;

import pl.garrevo.sajer.AppConfig;

public class Book implements Serializable {

	private String coverUrl;
	private String bookId;
	private String fileName;
	private String category;
	private String version;
	private String title;
	private String format;
	private String description;
	private String size;
	private String url;

	public Book(final String bookId, final String title, final String category,
			final String coverUrl, final String fileName, final String format,
			final String version) {

		this.bookId = bookId;
		this.title = title;
		this.category = category;
		this.coverUrl = coverUrl;
		this.fileName = fileName;
		this.format = format;
		this.version = version;
	}

	public String getFormat() {

		return format;
	}

	public File getFile() {

		// The path is built on each call from AppConfig's downloads folder and fileName; nothing
		// is created on disk.
		return new File(AppConfig.getDownloadsFolder(), fileName);
	}

	public String getCoverUrl() {

		return coverUrl;
	}

	public String getBookId() {

		return bookId;
	}

	public String getFileName() {

		return fileName;
	}

	public String getCategory() {

		return category;
	}

	public String getVersion() {

		return version;
	}

	public String getTitle() {

		return title;
	}

	/**
	 * Null until setDescription is called.
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * The file size in bytes, as text.
	 */
	public String getSize() {

		return size;
	}

	/**
	 * The address the file is downloaded from.
	 */
	public String getUrl() {

		return url;
	}

	public void setDescription(final String description) {

		this.description = description;
	}

	public void setSize(final String size) {

		this.size = size;
	}

	public void setUrl(final String url) {

		this.url = url;
	}

	public boolean isDownloaded() {

		// Counts as downloaded whenever a file exists at that path, whatever its content or size.
		return this.getFile().exists();
	}
}
