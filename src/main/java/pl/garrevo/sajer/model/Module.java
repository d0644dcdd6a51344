/*
 * Holds a title and a target address; Resource builds one for each url_link resource, with the
 * resource URL as the target.
 */
package pl.garrevo.sajer.model;

/**
 * A link resource: its title and the address it opens.
 */
public class Module {

	private String title;
	private String target;

	public Module(final String title, final String target) {

		this.title = title;
		this.target = target;
	}

	public String getTitle() {

		return title;
	}

	public String getTarget() {

		return target;
	}
}
