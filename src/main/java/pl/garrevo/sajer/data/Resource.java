/*
 * Filled field by field through setters, then converted. toLockable picks the table-of-contents
 * entry, and toLesson and toEbook build the models that CourseContent collects. The payload starts
 * as an empty ResourcePayload, so its string getters return empty strings until setPayload
 * replaces it. resourceType must be set before any type test or conversion, because equals is
 * called on it.
 */
package pl.garrevo.sajer.data;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Book;
import pl.garrevo.sajer.model.BookNode;
import pl.garrevo.sajer.model.EbookEntry;
import pl.garrevo.sajer.model.EbookLesson;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.LessonNode;
import pl.garrevo.sajer.model.Lockable;
import pl.garrevo.sajer.model.Module;
import pl.garrevo.sajer.model.ModuleNode;
import pl.garrevo.sajer.model.Node;

/**
 * One resource of a course as the server lists it. Its type decides what it becomes in the table
 * of contents: a lesson, an ebook, a file, a link, or for any other type a plain label.
 */
public class Resource {

	private String id;
	private String resourceId;
	private String resourceUrl;
	private String resourceType;
	private String lessonId;
	private String iconUrl;
	private String parentChapter;
	private String title;
	private String description;
	private String score;
	private ResourcePayload payload = new ResourcePayload();

	public String getResourceId() {

		return resourceId;
	}

	public String getLessonId() {

		return lessonId;
	}

	public String getParentId() {

		return parentChapter;
	}

	/**
	 * The match is exact and case-sensitive against two type strings; it is package-private, so
	 * CourseContent calls it directly.
	 */
	boolean isLesson() {

		return resourceType.equals("mauthor_lesson") || resourceType.equals("minstructor_lesson");
	}

	boolean isEbook() {

		return resourceType.equals("mauthor_ebook");
	}

	/**
	 * The lesson is keyed by the resource id. Its zip is the payload's package URL when there is
	 * one, else the resource URL. Screen4Lesson shows the description under the title.
	 */
	Lesson toLesson() {

		// An empty package URL, as in the default payload, falls back to resourceUrl; any
		// non-empty package URL wins.
		String packageUrl = payload.getPackageUrl().isEmpty() ? resourceUrl : payload.getPackageUrl();
		Lesson lesson = new Lesson(resourceId, packageUrl, payload.getPackageSize(), title, iconUrl, description);
		lesson.setTitle(title);
		// The raw score string goes in unchanged; it is null when setScore was never called.
		lesson.setScoreText(score);
		return lesson;
	}

	/** The ebook, with its pages (each names the lesson linked to a page) from the payload. */
	EbookLesson toEbook() {

		// The ebook wraps a full Lesson from toLesson, so it gets the same id, zip URL, title and
		// score text.
		EbookLesson ebook = new EbookLesson(toLesson());
		// The default payload's pages are null, so an ebook built without a real payload gets null
		// pages.
		ebook.setPages(payload.getPages());
		return ebook;
	}

	public Lockable toLockable() {

		// Lesson and ebook types are tested before the literal file and url_link types; any other
		// type string falls through to the final Node.
		if (isLesson()) {
			return new LessonNode(toLesson());
		} else if (isEbook()) {
			return new EbookEntry(toEbook());
		} else if (resourceType.equals("file")) {
			// The payload icon is a server path, like the url_link default icon.
			Book book = new Book(resourceId, title, payload.getDetectedType(),
					AppConfig.getServerUrl() + payload.getIcon(), payload.getFileName(),
					payload.getContentType(), "");
			// Description, size and URL are set after construction, the size as the payload's
			// text. The icon is the server URL with the payload path appended and no separator
			// added.
			book.setDescription(description);
			book.setSize(payload.getFileSize());
			book.setUrl(resourceUrl);
			return new BookNode(book);
		} else if (resourceType.equals("url_link")) {
			// The link's target is the resource URL, so opening the module opens resourceUrl.
			return new ModuleNode(new Module(title, resourceUrl));
		}
		return new Node(title);
	}

	public void setId(final String id) {

		this.id = id;
	}

	public void setResourceId(final String resourceId) {

		this.resourceId = resourceId;
	}

	public void setResourceUrl(final String resourceUrl) {

		this.resourceUrl = resourceUrl;
	}

	public void setResourceType(final String resourceType) {

		this.resourceType = resourceType;
	}

	public void setLessonId(final String lessonId) {

		this.lessonId = lessonId;
	}

	public void setIconUrl(final String iconUrl) {

		this.iconUrl = iconUrl;
	}

	public void setParentChapter(final String parentChapter) {

		this.parentChapter = parentChapter;
	}

	public void setTitle(final String title) {

		this.title = title;
	}

	public void setDescription(final String description) {

		this.description = description;
	}

	public void setScore(final String score) {

		this.score = score;
	}

	public void setPayload(final ResourcePayload payload) {

		this.payload = payload;
	}
}
