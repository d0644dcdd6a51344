/*
 * A plain holder of strings filled through setters. Every string field starts as "" rather than
 * null, so Resource can call isEmpty() on them without a null check, as long as no setter is
 * handed null. pages is the exception: it starts null and stays null until setPages is called. The
 * getters return the stored values and references directly.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

import pl.garrevo.sajer.model.PageRef;

/**
 * The type-specific fields of a resource. Fields its type does not have stay empty.
 */
public class ResourcePayload {

	private String packageId = "";
	/**
	 * Kept as text; Resource passes it to the Lesson constructor without parsing it.
	 */
	private String packageSize = "";
	private String contentId = "";
	private String iconHref = "";
	private String minstructorId = "";
	/**
	 * Resource.toLesson uses this in place of the resource URL whenever it is non-empty.
	 */
	private String packageUrl = "";
	private String categoryId = "";
	private String categoryTitle = "";
	private String fileId = "";
	private String fileName = "";
	/**
	 * Also text; Resource hands it to Book.setSize unchanged.
	 */
	private String fileSize = "";
	private String detectedType = "";
	private String contentType = "";
	/**
	 * Resource prefixes this with AppConfig.getServerUrl() for file resources, so it holds only
	 * the path part.
	 */
	private String icon = "";
	/**
	 * Has no default list, unlike the strings; Resource.toEbook passes whatever is here to the
	 * ebook as it is.
	 */
	private ArrayList<PageRef> pages;

	public String getPackageSize() {

		return packageSize;
	}

	public String getPackageUrl() {

		return packageUrl;
	}

	public String getFileName() {

		return fileName;
	}

	public String getFileSize() {

		return fileSize;
	}

	public String getDetectedType() {

		return detectedType;
	}

	public String getContentType() {

		return contentType;
	}

	public ArrayList<PageRef> getPages() {

		return pages;
	}

	public String getIcon() {

		return icon;
	}

	public void setPackageId(final String packageId) {

		this.packageId = packageId;
	}

	public void setPackageSize(final String packageSize) {

		this.packageSize = packageSize;
	}

	public void setContentId(final String contentId) {

		this.contentId = contentId;
	}

	public void setIconHref(final String iconHref) {

		this.iconHref = iconHref;
	}

	public void setMinstructorId(final String minstructorId) {

		this.minstructorId = minstructorId;
	}

	public void setPackageUrl(final String packageUrl) {

		this.packageUrl = packageUrl;
	}

	public void setCategoryId(final String categoryId) {

		this.categoryId = categoryId;
	}

	public void setCategoryTitle(final String categoryTitle) {

		this.categoryTitle = categoryTitle;
	}

	public void setFileId(final String fileId) {

		this.fileId = fileId;
	}

	public void setFileName(final String fileName) {

		this.fileName = fileName;
	}

	public void setFileSize(final String fileSize) {

		this.fileSize = fileSize;
	}

	public void setDetectedType(final String detectedType) {

		this.detectedType = detectedType;
	}

	public void setContentType(final String contentType) {

		this.contentType = contentType;
	}

	public void setPages(final ArrayList<PageRef> pages) {

		this.pages = pages;
	}

	public void setIcon(final String icon) {

		this.icon = icon;
	}
}
