/*
 * Maps an item type and id to a score endpoint and a local file, and parses that file into a
 * Report with one ReportPage per page element. Subclasses only fix the type. The URL and the file
 * name are built from the same type and id, so they always name the same item.
 */
package pl.garrevo.sajer.content;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.ReportPage;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The score document of one item: api/{type}/{id}/score (GET fetches it, POST sends it), kept in
 * the user folder and read as a Report.
 */
public abstract class ReportFile implements SyncTarget {

	private final String type;
	private final String id;

	protected ReportFile(String type, String id) {
		this.type = type;
		this.id = id;
	}

	@Override
	public String getUrl() {
		// For type "lesson" and id "42", this gives the server API URL followed by
		// /lesson/42/score.
		return AppConfig.getServerApiUrl() + "/" + type + "/" + id + "/score";
	}

	@Override
	public File getFile() {
		// For the same item, this is lesson_42_score.xml in the user folder.
		return new File(AppConfig.getUserFolder(), type + "_" + id + "_score.xml");
	}

	@Override
	public Object parse(File file) throws Exception {
		// A missing attribute reads as an empty string, so absent fields reach Report and
		// ReportPage as empty strings, not null.
		final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		final Report report = new Report(root.getAttribute("id"), root.getAttribute("score"),
				root.getAttribute("errors-count"), root.getAttribute("checks-count"),
				root.getAttribute("mistake-count"), root.getAttribute("version"),
				root.getAttribute("time"), root.getTagName());
		final ArrayList<ReportPage> pages = new ArrayList<>();
		// Matches page elements at any depth below the root, in document order, not only direct
		// children.
		final NodeList nodes = root.getElementsByTagName("page");
		for (int i = 0; i < nodes.getLength(); i++) {
			final Element page = (Element) nodes.item(i);
			pages.add(new ReportPage(page.getAttribute("number"), page.getAttribute("name"),
					page.getAttribute("score"), page.getAttribute("errors-count"),
					page.getAttribute("checks-count"), page.getAttribute("mistake-count"),
					page.getAttribute("time")));
		}
		report.setPages(pages);
		return report;
	}
}
