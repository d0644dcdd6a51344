/*
 * Describes the login exchange: a POST that needs no token and whose reply is read as a TokenPair.
 * Its cache lives in the instance folder rather than the user folder, so no user folder is needed
 * before anyone has logged in.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.TokenPairParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * POST api/auth/login with the login and password; the reply is a TokenPair.
 */
public class LoginRequest implements SyncTarget {

	private final String login;
	private final String password;

	public LoginRequest(String login, String password) {
		this.login = login;
		this.password = password;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/auth/login";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getInstanceFolder(), "login.json");
	}

	@Override
	public String getBody() {
		return "{\"login\":" + JSONObject.quote(login) + ",\"password\":" + JSONObject.quote(password) + "}";
	}

	@Override
	public Object parse(File file) throws Exception {
		return new TokenPairParser().parseTokenPair(file);
	}
}
