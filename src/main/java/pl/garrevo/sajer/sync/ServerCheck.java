/*
 * Two static calls to the profile endpoint. pingServer sends a ProfileQuery with the session token
 * and reports whether the reply is HTTP 200. fetchProfile sends one with a null token and casts
 * the fetched result to SessionUser.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;

import java.net.HttpURLConnection;

import pl.garrevo.sajer.request.ProfileQuery;
import pl.garrevo.sajer.data.SessionUser;
import pl.garrevo.sajer.net.ResourceRequest;

public class ServerCheck {
    public static boolean pingServer(Context context) {
        String token = UserSession.getToken(context);
        ProfileQuery query = new ProfileQuery(token);
        ResourceRequest executor = new ResourceRequest(context, query);
        return executor.execute() == HttpURLConnection.HTTP_OK;
    }

    public static SessionUser fetchProfile(Context context) {
        ProfileQuery query = new ProfileQuery(null);
        ResourceRequest executor = new ResourceRequest(context, query);
        return (SessionUser)executor.fetch(false);
    }
}
