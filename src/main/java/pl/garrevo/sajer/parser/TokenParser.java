/*
 * Reads a JSON file into a RefreshToken from its required "refresh_token" key; a missing key or a
 * malformed file throws JSONException.
 */
package pl.garrevo.sajer.parser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil;
import pl.garrevo.sajer.data.RefreshToken;

public class TokenParser {

    public RefreshToken parseRefreshToken(File file) throws JSONException {

        String json = FileUtil.readText(file);

        JSONObject jResult = new JSONObject(json);
        String sRefreshToken = jResult.getString("refresh_token");

        return new RefreshToken(sRefreshToken);
    }
}
