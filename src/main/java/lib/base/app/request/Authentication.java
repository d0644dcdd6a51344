/*
 * Immutable holder of an access token string.
 */
package lib.base.app.request;

public class Authentication {
	private final String token;

	public Authentication(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
