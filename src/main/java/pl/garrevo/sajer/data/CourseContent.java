/*
 * Bundles a course with its chapters and resources and turns the resources into lessons and ebooks
 * on demand. Nothing is cached: each call builds new Lesson and EbookLesson objects from the
 * current resource list.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.EbookLesson;
import pl.garrevo.sajer.model.Lesson;

/**
 * The content of one course: the course itself, its chapters and its resources.
 */
public class CourseContent {

	private final Course course;
	private final ArrayList<Chapter> chapters;
	private final ArrayList<Resource> resources;

	public CourseContent(final Course course, final ArrayList<Chapter> chapters,
			final ArrayList<Resource> resources) {

		this.course = course;
		this.chapters = chapters;
		this.resources = resources;
	}

	public Course getCourse() {

		return course;
	}

	public ArrayList<Chapter> getChapters() {

		return chapters;
	}

	public ArrayList<Resource> getResources() {

		return resources;
	}

	/**
	 * A new Lesson per lesson resource, in resource order.
	 */
	public ArrayList<Lesson> getLessons() {

		// Resources that are neither of the lesson types are skipped, so the result can be shorter
		// than the resource list or empty.
		ArrayList<Lesson> lessons = new ArrayList<>();
		for (Resource resource : resources) {
			if (resource.isLesson()) {
				lessons.add(resource.toLesson());
			}
		}
		return lessons;
	}

	/**
	 * Works like getLessons but keeps only ebook resources; each entry wraps its own freshly built
	 * Lesson.
	 */
	public ArrayList<EbookLesson> getEbooks() {

		ArrayList<EbookLesson> ebooks = new ArrayList<>();
		for (Resource resource : resources) {
			if (resource.isEbook()) {
				ebooks.add(resource.toEbook());
			}
		}
		return ebooks;
	}

	/**
	 * The lesson or ebook with this id, or null.
	 */
	public Lesson findLesson(final String id) {

		ArrayList<Lesson> lessons = getLessons();
		// Lessons come before ebooks, so when a lesson and an ebook share an id the lesson is
		// returned; the ebooks fit this list, so EbookLesson must be a Lesson.
		lessons.addAll(getEbooks());
		// Both lists are rebuilt on every call, so each lookup costs a full pass over the
		// resources.
		for (Lesson lesson : lessons) {
			if (lesson.getId().equals(id)) {
				return lesson;
			}
		}
		return null;
	}
}
