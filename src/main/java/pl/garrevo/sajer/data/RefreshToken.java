/*
 * Immutable wrapper for one refresh token string, set at construction.
 */
package pl.garrevo.sajer.data;

public class RefreshToken {

	private final String refreshToken;

	public RefreshToken(final String refreshToken) {

		this.refreshToken = refreshToken;
	}

	public String getRefreshToken() {

		return refreshToken;
	}
}
