/*
 * An immutable name and value pair that HttpHelper copies onto connections and DownloadManager
 * requests; auth builds the token header.
 */
package app.request;

public class Header {
	private final String name;
	private final String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** The Authorization header the server expects: "JWT " and the token. */
	public static Header auth(String token) {
		return new Header("Authorization", "JWT " + token);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
