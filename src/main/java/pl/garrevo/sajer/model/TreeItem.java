/*
 * Pairs a Node with a list of Lockable items. isLocked always returns false here, whereas Node's
 * isLocked reports its expanded flag.
 */
package pl.garrevo.sajer.model;

import java.util.List;

public class TreeItem implements Lockable {
    private Node node;
    private List<Lockable> items;

    public TreeItem(Node node, List<Lockable> items) {
        this.node = node;
        this.items = items;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public Node getNode() {
        return this.node;
    }

    public List<Lockable> getItems() {
        return this.items;
    }
}
