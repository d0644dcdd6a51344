/*
 * Tree node with a name, a parent, a level and a child list, implementing Lockable and Container.
 * The expanded flag, read through isLocked and flipped by toggleExpanded, controls visibility: a
 * child reports itself hidden while its parent is collapsed. addChild does not set the child's
 * parent or level, so callers must set them through setParent and setLevel.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * isLocked reports the expanded flag. New nodes start collapsed with no children. A node is hidden
 * while its parent is collapsed.
 */
public class Node implements Lockable, Container {
    private boolean expanded;
    private List<Node> children;
    private String name;
    private Node parent;
    private int level;

    public Node(String name) {
        this.expanded = false;
        this.children = new ArrayList<>();
        this.name = name;
    }

    @Override
    public boolean isLocked() {
        return this.expanded;
    }

    @Override
    public void addChild(Node node) {
        // Null nodes and nodes already in the list (by equals) are ignored, so each child is
        // stored once.
        if (node != null && !this.children.contains(node)) {
            this.children.add(node);
        }

    }

    // Only the first node is checked for an existing copy
    @Override
    public void addChildren(List<Node> nodes) {
        // When the first node is new, the whole list is appended, even entries that are already
        // present. A null or empty list does nothing.
        if (nodes != null && nodes.size() > 0 && !this.children.contains(nodes.get(0))) {
            this.children.addAll(nodes);
        }

    }

    public String getName() {
        return this.name;
    }

    public List<Node> getChildren() {
        return this.children;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean isHidden() {
        // A root node, whose parent is null, is never hidden. Only the direct parent's flag is
        // checked, not the ancestors above it.
        return this.parent != null && !this.parent.isLocked();
    }

    public boolean hasExpandedChild() {
        // Returns true at the first child whose expanded flag is set; an empty child list gives
        // false.
        for(int i = 0; i < this.children.size(); ++i) {
            Node child = this.children.get(i);
            if (child.isLocked()) {
                return true;
            }
        }

        return false;
    }

    public void toggleExpanded() {
        this.expanded = !this.expanded;
    }
}
