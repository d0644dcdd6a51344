/*
 * Serializable pair of a page's name and path, exposed only through getters.
 */
package pl.garrevo.sajer.model;

import java.io.Serializable;

public class PageRef implements Serializable {

	private String name;
	private String path;

	public String getName() {

		return name;
	}

	public String getPath() {

		return path;
	}
}
