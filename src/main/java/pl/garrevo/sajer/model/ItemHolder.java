/*
 * Wraps a list of Course objects, and getItems returns the same list that was passed in.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;

public class ItemHolder {
    private ArrayList<Course> items;

    public ItemHolder(ArrayList<Course> courses) {
        this.items = courses;
    }

    public ArrayList<Course> getItems() {
        return this.items;
    }
}
