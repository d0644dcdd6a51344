/*
 * Lesson node that only accepts an EbookLesson, so getEbookLesson can cast the stored lesson back.
 */
package pl.garrevo.sajer.model;

/**
 * An ebook in the table of contents. It is listed, downloaded and opened like a lesson.
 */
public class EbookEntry extends LessonNode {

	public EbookEntry(final EbookLesson ebookLesson) {

		super(ebookLesson);
	}

	public EbookLesson getEbookLesson() {

		return (EbookLesson) getLesson();
	}

}
