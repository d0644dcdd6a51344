/*
 * Binds StateFile to "ebook": api/ebook/{id}/state and ebook_{id}_state.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The state document of one ebook.
 */
public class EbookItem extends StateFile {

	public EbookItem(String id) {
		super("ebook", id);
	}
}
