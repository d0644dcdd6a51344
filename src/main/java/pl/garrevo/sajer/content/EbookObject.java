/*
 * Binds ReportFile to "ebook": api/ebook/{id}/score and ebook_{id}_score.xml.
 */
package pl.garrevo.sajer.content;

/**
 * The score document of one ebook.
 */
public class EbookObject extends ReportFile {

	public EbookObject(String id) {
		super("ebook", id);
	}
}
