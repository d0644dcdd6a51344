/*
 * Operations for building a node tree: adding children, and setting a parent and a level.
 */
package pl.garrevo.sajer.model;

import java.util.List;

public interface Container {

	void addChild(final Node child);

	void addChildren(final List<Node> children);

	void setParent(final Node parent);

	void setLevel(final int level);
}
