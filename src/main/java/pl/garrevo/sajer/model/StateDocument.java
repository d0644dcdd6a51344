/*
 * Holds a saved state string with its id, version and tag name, and renders it as XML. The root
 * element is named by tagName and carries the id, the version and a modified-date taken from
 * DateUtils.now at render time; inside it, a state element holds the state in a CDATA section.
 * toXml never uses the modifiedDate given to the constructor.
 */
package pl.garrevo.sajer.model;

import app.util.DateUtils;

public class StateDocument implements Entity {
    private String state;
    private String version;
    private String id;
    private String tagName;
    private String modifiedDate;

    public StateDocument(String id, String modifiedDate, String version, String state, String tagName) {
        this.id = id;
        this.modifiedDate = modifiedDate;
        this.version = version;
        this.state = state;
        this.tagName = tagName;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
        xml.append("<" + this.tagName + " id=\"" + this.id + "\" version=\"" + this.version + "\" modified-date=\"" + DateUtils.now() + "\">");
        // CDATA leaves markup characters in the state unparsed, but a state containing "]]>" would
        // end the section early.
        xml.append("<state version=\"" + this.version + "\"><![CDATA[" + this.state + "]]></state>");
        xml.append("</" + this.tagName + ">");
        return xml.toString();
    }

    public String toXmlString() {
        return this.toXml();
    }

    public String getState() {
        return this.state;
    }

    public String getVersion() {
        return this.version;
    }

    public void setState(String state) {
        this.state = state;
    }
}
