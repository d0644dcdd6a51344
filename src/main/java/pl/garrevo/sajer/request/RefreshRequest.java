/*
 * Asks the server for a new refresh token, using whatever token the session holds at the moment of
 * the request. The reply is cached in the user folder and read by TokenParser.
 */
package pl.garrevo.sajer.request;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.TokenParser;
import pl.garrevo.sajer.sync.UserSession;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * GET api/auth/refresh-token with the stored token; the reply is a RefreshToken.
 */
public class RefreshRequest implements SyncTarget {

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/auth/refresh-token";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "refresh_token.json");
	}

	@Override
	public String getToken() {
		return UserSession.getToken(AppConfig.getContext());
	}

	@Override
	public Object parse(File file) throws Exception {
		return new TokenParser().parseRefreshToken(file);
	}
}
