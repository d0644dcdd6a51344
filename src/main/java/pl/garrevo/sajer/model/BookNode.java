/*
 * Tree node holding a book. It reports itself locked when any child node is locked, and does not
 * add a child equal to one it already holds.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;
import java.util.List;

public class BookNode implements Lockable, Container {

	private Book book;
	private List<Node> children;
	private Node parent;
	private int level;

	public BookNode(final Book book) {

		this.book = book;
		this.children = new ArrayList<Node>();
	}

	@Override
	public boolean isLocked() {

		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).isLocked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addChild(final Node child) {

		if (!children.contains(child)) {
			children.add(child);
		}
	}

	@Override
	public void setParent(final Node parent) {

		this.parent = parent;
	}

	@Override
	public void setLevel(final int level) {

		this.level = level;
	}

	@Override
	public void addChildren(final List<Node> children) {

		// The list is appended only when at least one item is missing, and then as a whole, so
		// items already present are added again. An empty list adds nothing.
		if (!this.children.containsAll(children)) {
			this.children.addAll(children);
		}
	}

	public Book getBook() {

		return book;
	}

}
