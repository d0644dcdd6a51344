/*
 * DOM helpers: escaping attribute text, finding an element by tag and id, and serialising a
 * Document back into a file with the default Transformer.
 */
package app.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.error.LoggedException;

public class XmlUtils {

	/** Escapes text for an attribute value; null gives "". */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		// & is replaced first, so the & of the entities added afterwards is not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/** The first element named tag whose id attribute is id, or null. */
	public static Element findElement(Document document, String tag, String id) {
		NodeList nodes = document.getElementsByTagName(tag);
		// getElementsByTagName lists elements in document order, so the earliest match wins.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (element.getAttribute("id").equals(id)) {
				return element;
			}
		}
		return null;
	}

	/** Writes document into file; a failure is only logged. */
	public static void writeDocument(Document document, File file) {
		// try-with-resources closes the stream even when the transform fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException | IOException e) {
			new LoggedException(e);
		}
	}
}
