/*
 * Defines the contract every request class implements. A sync run reads the URL, token, body and
 * method, caches the reply in getFile, then hands that file to parse. The defaults make a bare
 * target an unauthenticated GET.
 */
package pl.garrevo.sajer.target;

import java.io.File;

/**
 * One server resource: where it is (getUrl, used for GET and POST alike), where its reply is
 * cached (getFile) and how that cache is read (parse). A target with a token is sent with
 * "Authorization: JWT token"; a body makes the exchange a POST unless getMethod says otherwise.
 */
public interface SyncTarget {

	String getUrl();

	File getFile();

	Object parse(File file) throws Exception;

	default String getToken() {
		return null;
	}

	default String getBody() {
		return null;
	}

	default String getMethod() {
		// An override of getBody alone is enough to turn a target into a POST; PUT needs getMethod
		// overridden too.
		return getBody() == null ? "GET" : "POST";
	}
}
