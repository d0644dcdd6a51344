/*
 * Adds nothing to LessonPushQuery; the token and path go straight to its constructor.
 */
package pl.garrevo.sajer.request;

/**
 * Reads the cross-resource reply that LessonPushQuery stores (same file).
 */
public class CrossResourceRequest extends LessonPushQuery {

	public CrossResourceRequest(String token, String path) {
		super(token, path);
	}
}
