/*
 * Manages who is signed in and stores everything in preferences: the login, a per-user password
 * entry, the access and refresh tokens, and the uuid that SyncManager appends to its queue keys.
 * login tries the server first and falls back to the stored password when offline or on certain
 * error codes. loginByDeeplinkToken signs in with a refresh token and stores an empty password,
 * which later makes refreshSession renew through the refresh token instead of the password.
 * saveSession writes the login, password, token and uuid together.
 */
package pl.garrevo.sajer.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.net.HttpURLConnection;

import app.util.HttpHelper;
import app.util.Prefs;
import app.util.StringHash;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.request.DeeplinkRequest;
import pl.garrevo.sajer.request.LoginRequest;
import pl.garrevo.sajer.request.RefreshRequest;
import pl.garrevo.sajer.data.RefreshToken;
import pl.garrevo.sajer.data.TokenPair;

public class UserSession {

    /**
     * Builds the user key from the server URL plus the login, so the same login on two servers
     * hashes different input strings and gets separate password entries and uuids.
     */
    private static String userKeyHash(String login) {
        return StringHash.hashHex(AppConfig.getServerUrl() + login, 8);
    }

    /**
     * Online, a 200 saves a fresh session with the new token; codes 502, 599, 600 and 601 fall
     * back to the stored password when one exists, and any other code returns false with no
     * message. Offline, only the stored password is checked.
     */
    public static boolean login(final Context context, final String login, final String password) {
        boolean result = false;

        if (HttpHelper.isOnline(context, false)) {
            final LoginRequest request = new LoginRequest(login, password);
            final ResourceRequest loader = new ResourceRequest(context, request);
            final int code = loader.execute();

            if (code == HttpURLConnection.HTTP_OK) {
                TokenPair tokens = (TokenPair) loader.fetch(false);
                saveSession(context, login, password, tokens.getToken());
                result = true;
            } else if (code == 502 || code == 599 || code == 600 || code == 601) {
                // 600: the server could not be reached (ResourceRequest gives no other code for
                // that), so an earlier login's stored password lets the user in offline.
                if (hasPassword(context, login)) {
                    result = loginWithStoredPassword(context, login, password);
                } else {
                    showConnectionError(context);
                }
            }
        } else {
            if (hasPassword(context, login)) {
                result = loginWithStoredPassword(context, login, password);
            } else {
               showUnknownUserError(context);
            }
        }

        return result;
    }

    /**
     * Removes only the login entry, so the password, token and uuid remain; this is what lets a
     * later offline login for the same user succeed and find the same queues.
     */
    public static void logout(Context context) {
        Prefs.remove(context, "user.login");

        SyncGuard.reset();
        LessonCatalog.reset();
    }

    /**
     * On a match the session is saved with a null token, so getToken has no token until
     * refreshSession or an online login stores one.
     */
    private static boolean loginWithStoredPassword(final Context context, final String login, final String password) {
        boolean result = false;

        // a deep link login stores an empty password, which never opens a session offline
        if (!password.isEmpty() && password.equals(getPassword(context, login))) {
            result = true;
            saveSession(context, login, password, null);
        }

        return result;
    }

    public static String getLogin(Context context) {
        return Prefs.getString(context, "user.login");
    }

    /**
     * Password entries are keyed by the user hash, so a lookup finds an entry only while the
     * server URL is the same one configured when it was saved.
     */
    public static String getPassword(final Context context, final String login) {
        final String key = "user.password." + userKeyHash(login);
        return Prefs.getString(context, key);
    }

    public static String getToken(Context context) {
        return Prefs.getString(context, "user.token");
    }

    public static String getUuid(Context context) {
        return Prefs.getString(context, "user.uuid");
    }

    private static boolean hasPassword(final Context context, final String login) {
        return getPassword(context, login) != null;
    }

    /**
     * Being logged in means only that a login entry exists; logout removes exactly that entry.
     */
    public static boolean isLoggedIn(Context context) {
        return getLogin(context) != null;
    }

    /**
     * On a 200 response, stores both tokens, then initializes AppConfig and pings the server. It
     * then fetches the profile to learn the login and saves the session with an empty password and
     * the new token. Any other code changes nothing and is only logged.
     */
    public static void loginByDeeplinkToken(Context context, String refreshToken) {
        final DeeplinkRequest request = new DeeplinkRequest(refreshToken);
        final ResourceRequest loader = new ResourceRequest(context, request);
        final int code = loader.execute();
        Log.d("DEEPLINK_TOKEN_RESPONSE_CODE", String.valueOf(code));
        if (code == HttpURLConnection.HTTP_OK) {
            final TokenPair tokens = (TokenPair) loader.fetch(false);
            final String token = tokens.getToken();
            saveToken(context, token);
            saveRefreshToken(context, tokens.getRefreshToken());

            AppConfig.init(context);
            ServerCheck.pingServer(context);

            final String login = ServerCheck.fetchProfile(context).getLogin();

            saveSession(context, login, "", token);
        }
    }

    /**
     * Chooses the renewal path by the stored password: a non-empty one logs in again and stores
     * only the new token. An empty one, as a deep link login leaves, renews through the stored
     * refresh token instead. Needs a logged-in user with a stored password entry.
     */
    public static void refreshSession(Context context) {
        final String login = getLogin(context);
        final String password = getPassword(context, login);

        if (!password.isEmpty()) {
            final LoginRequest request = new LoginRequest(login, password);
            final ResourceRequest loader = new ResourceRequest(context, request);
            final int code = loader.execute();

            if (code == HttpURLConnection.HTTP_OK) {
                TokenPair tokens = (TokenPair) loader.fetch(false);
                saveToken(context, tokens.getToken());
            }
        } else {
            loginByDeeplinkToken(context, Prefs.getString(context, "user.refresh_token"));
        }
    }

    /**
     * On a 200 response, stores and returns the new refresh token; any other code returns an empty
     * string and keeps the stored one.
     */
    public static String fetchRefreshToken(final Context context) {
        final RefreshRequest request = new RefreshRequest();
        final ResourceRequest loader = new ResourceRequest(context, request);
        final int code = loader.execute();

        if (code == HttpURLConnection.HTTP_OK) {
            RefreshToken refreshToken = (RefreshToken) loader.fetch(false);
            final String refreshTokenString = refreshToken.getRefreshToken();
            saveRefreshToken(context, refreshTokenString);
            return refreshTokenString;
        } else {
            return "";
        }
    }

    private static void showConnectionError(final Context context) {
        showToast(context, R.string.connection_problems);
    }

    /**
     * Casts the context to Activity to reach the UI thread, so login needs an Activity context
     * whenever it may show an error.
     */
    private static void showToast(final Context context, final int message) {
        final Activity activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void showUnknownUserError(final Context context) {
        showToast(context, R.string.unknown_user);
    }

    /**
     * The uuid saved here is the same user hash that keys the password, so SyncManager's queues
     * and essays belong to this login on this server. AppConfig.resetUserFolder runs only after
     * all four values are written.
     */
    private static void saveSession(final Context context, final String login, final String password, final String token) {
        final String userKey = userKeyHash(login);
        final String passKey = "user.password." + userKey;

        Prefs.putString(context, "user.login", login);
        Prefs.putString(context, passKey, password);
        Prefs.putString(context, "user.token", token);
        Prefs.putString(context, "user.uuid", userKey);

        AppConfig.resetUserFolder(context);
    }

    public static void saveRefreshToken(final Context context, final String refreshToken) {
        Prefs.putString(context, "user.refresh_token", refreshToken);
    }

    public static void saveToken(final Context context, final String token) {
        Prefs.putString(context, "user.token", token);
    }
}
