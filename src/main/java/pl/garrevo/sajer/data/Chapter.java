/*
 * A node of the chapter tree: each chapter keeps its own id, title and parent id, and its children
 * are linked in through addChild.
 */
package pl.garrevo.sajer.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a course. The parent id is "null" for a top-level chapter.
 */
public class Chapter {

	/**
	 * Public and mutable; it starts empty and addChild appends in call order, so a chapter added
	 * twice appears twice.
	 */
	public List<Chapter> children = new ArrayList<>();
	private final String id;
	private final String title;
	private final String parentId;

	public Chapter(final String id, final String title, final String parentId) {

		this.id = id;
		this.title = title;
		this.parentId = parentId;
	}

	public String getId() {

		return id;
	}

	public String getTitle() {

		return title;
	}

	public String getParentId() {

		return parentId;
	}

	public void addChild(final Chapter child) {

		children.add(child);
	}
}
