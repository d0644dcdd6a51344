/*
 * Sends the refresh token as a JSON body, keeps the reply in deeplink.json in the instance folder,
 * and reads it back through TokenPairParser.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.TokenPairParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * POST api/auth/refresh with a refresh token (the deep link's token); the reply is a TokenPair.
 */
public class DeeplinkRequest implements SyncTarget {

	private final String refreshToken;

	public DeeplinkRequest(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/auth/refresh";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getInstanceFolder(), "deeplink.json");
	}

	@Override
	public String getBody() {
		// quote escapes the token and wraps it in quotes, so abc gives {"refresh_token":"abc"} and
		// quotes or backslashes in a token cannot break the JSON.
		return "{\"refresh_token\":" + JSONObject.quote(refreshToken) + "}";
	}

	@Override
	public Object parse(File file) throws Exception {
		return new TokenPairParser().parseTokenPair(file);
	}
}
