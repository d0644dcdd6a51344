/*
 * Wraps a list of Option entries, and getItems returns the same list that was given to the
 * constructor.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;

public class OptionList implements Entity {
    private ArrayList<Option> items;

    public OptionList(ArrayList<Option> list) {
        this.items = list;
    }

    public ArrayList<Option> getItems() {
        return this.items;
    }
}
