/*
 * Adds nothing to SettingsQuery; the token goes straight to its constructor.
 */
package pl.garrevo.sajer.request;

/**
 * Reads the course list that SettingsQuery stores (same file); with a null token only the cache is
 * read.
 */
public class ContentRequest extends SettingsQuery {

	public ContentRequest(String token) {
		super(token);
	}
}
