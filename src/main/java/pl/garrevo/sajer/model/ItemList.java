/*
 * Entity wrapping a list of reports, returned as the same list object.
 */
package pl.garrevo.sajer.model;

import java.util.ArrayList;

public class ItemList implements Entity {

	private ArrayList<Report> items;

	public ItemList(final ArrayList<Report> items) {

		this.items = items;
	}

	public ArrayList<Report> getItems() {

		return items;
	}
}
