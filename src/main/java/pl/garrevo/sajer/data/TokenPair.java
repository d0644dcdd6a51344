/*
 * Immutable; both tokens are set once in the constructor and each is read back through its own
 * getter.
 */
package pl.garrevo.sajer.data;

/**
 * The access token and the refresh token of one login.
 */
public class TokenPair {

	private final String token;
	private final String refreshToken;

	public TokenPair(final String token, final String refreshToken) {

		this.token = token;
		this.refreshToken = refreshToken;
	}

	public String getToken() {

		return token;
	}

	public String getRefreshToken() {

		return refreshToken;
	}
}
