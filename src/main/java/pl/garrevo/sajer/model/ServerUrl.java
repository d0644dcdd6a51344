/*
 * Describes a server entry: its raw and base URLs, a display name, an optional tenant and a
 * two-letter lower-case language code.
 */
package pl.garrevo.sajer.model;

public class ServerUrl {

	private String name;
	private String languageCode;
	private String rawUrl;
	private String baseUrl;
	private String tenant;

	public ServerUrl(final String url, final String name) {

		this.rawUrl = url;
		this.baseUrl = url;
		this.name = name;
	}

	public ServerUrl(final String url) {

		this.rawUrl = url;
		this.baseUrl = url;
		// Without a name, the URL doubles as the name.
		this.name = url;
	}

	public ServerUrl(String url, String baseUrl, String name) {

		this.rawUrl = url;
		this.baseUrl = baseUrl;
		this.name = name;
	}

	public String getName() {

		return name;
	}

	public String getLanguageCode() {

		return languageCode;
	}

	public String getHost() {

		return baseUrl.replace("http://", "").replace("https://", "");
	}

	public String getBaseUrl() {

		return baseUrl;
	}

	public void setTenant(String tenant) {

		this.tenant = tenant;
	}

	public void setLanguageCode(String languageCode) {

		// Keeps at most the first two characters, lowercased: "en-US" becomes "en", and "PL"
		// becomes "pl".
		languageCode = languageCode.length() > 2 ? languageCode.substring(0, 2)
				: languageCode;
		this.languageCode = languageCode.toLowerCase();
	}

}
