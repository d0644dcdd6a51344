/*
 * Lesson variant for ebooks that copies an existing lesson's data, title included, and adds an
 * optional list of page references.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;

public class EbookLesson extends Lesson {

	private ArrayList<PageRef> pages;

	public EbookLesson(final Lesson lesson) {

		super(lesson.getId(), lesson.getRemoteUrl(), lesson.getSizeText(),
				lesson.getName(), lesson.getIconUrl(), lesson.getDescription());
		setTitle(lesson.getTitle());
	}

	public ArrayList<PageRef> getPages() {

		return pages;
	}

	public void setPages(final ArrayList<PageRef> pages) {

		this.pages = pages;
	}

	public boolean hasPages() {

		// Null and empty page lists both count as having no pages.
		return pages != null && pages.size() > 0;
	}

	@Override
	public ContentType getContentType() {

		return ContentType.EBOOK;
	}
}
