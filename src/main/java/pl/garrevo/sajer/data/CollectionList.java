/*
 * Holds the course list as sections, each an ItemHolder of courses.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;

import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.ItemHolder;

/**
 * The course list: one ItemHolder per section, in server order.
 */
public class CollectionList {

	private final ArrayList<ItemHolder> collections;

	public CollectionList(final ArrayList<ItemHolder> collections) {

		this.collections = collections;
	}

	public ArrayList<ItemHolder> getCollections() {

		return collections;
	}

	/**
	 * The courses of every section in one list, section by section.
	 */
	public ArrayList<Course> getCourses() {

		// A fresh list is built on every call, so adding to the result changes no section; for
		// example, sections of 2 and 3 courses give 5, the first section's first, and no sections
		// give an empty list.
		ArrayList<Course> courses = new ArrayList<>();
		for (ItemHolder section : collections) {
			courses.addAll(section.getItems());
		}
		return courses;
	}
}
