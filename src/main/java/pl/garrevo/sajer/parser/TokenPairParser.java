/*
 * Reads a token response file into a TokenPair. "token" is required and throws JSONException when
 * missing, while a missing "refresh_token" becomes an empty string.
 */
package pl.garrevo.sajer.parser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil;
import pl.garrevo.sajer.data.TokenPair;

public class TokenPairParser {

    public TokenPair parseTokenPair(File file) throws JSONException {

        String json = FileUtil.readText(file);

        JSONObject jResult = new JSONObject(json);
        String sToken = jResult.getString("token");
        String sRefreshToken = jResult.optString("refresh_token");

        return new TokenPair(sToken, sRefreshToken);
    }
}
