/*
 * Maps an item type and id to a state endpoint and a local file, and reads that file into a
 * StateDocument. Subclasses only fix the type. The root supplies the id, modified-date and version
 * attributes and the tag name, and the first state element supplies the text.
 */
package pl.garrevo.sajer.content;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.StateDocument;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The state document of one item: api/{type}/{id}/state (GET fetches it, POST sends it), kept in
 * the user folder and read as a StateDocument.
 */
public abstract class StateFile implements SyncTarget {

	private final String type;
	private final String id;

	protected StateFile(String type, String id) {
		this.type = type;
		this.id = id;
	}

	@Override
	public String getUrl() {
		// For type "ebook" and id "7", this gives the server API URL followed by /ebook/7/state.
		return AppConfig.getServerApiUrl() + "/" + type + "/" + id + "/state";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), type + "_" + id + "_state.xml");
	}

	@Override
	public Object parse(File file) throws Exception {
		final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		// Matches state elements at any depth; only the first one found is used.
		final NodeList states = root.getElementsByTagName("state");
		// With no state element, the state is an empty string. Otherwise it is all text under that
		// element, nested text included.
		final String state = states.getLength() > 0 ? states.item(0).getTextContent() : "";
		return new StateDocument(root.getAttribute("id"), root.getAttribute("modified-date"),
				root.getAttribute("version"), state, root.getTagName());
	}
}
