/*
 * Turns a DownloadRequest into a Volley GET request whose body, on success, overwrites the
 * request's target file. buildScoreRequest supplies the listeners. createVolleyRequest wraps them
 * in a StringRequest whose headers are rebuilt from the DownloadRequest each time Volley asks.
 * writeToFile does the disk write. Network errors only print a stack trace, so callers get no
 * signal that a request failed.
 */
package pl.garrevo.sajer.sync2;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.error.LoggedException;
import lib.base.app.request.Authentication;
import app.request.DownloadRequest;
import app.request.Header;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreRequestFactory {

    /**
     * Every request built here is a GET, whatever the DownloadRequest is used for. The caller only
     * queues it, and the response is handled later.
     */
    public static StringRequest buildScoreRequest(DownloadRequest downloadRequest) {
        String url = downloadRequest.getUrl();
        final File file = downloadRequest.getFile();

        return ScoreRequestFactory.createVolleyRequest(
                downloadRequest,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body writes nothing, so the file keeps its old content.
                        if (response != null) {
                            ScoreRequestFactory.writeToFile(file, response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
    }

    private static StringRequest createVolleyRequest(
            final DownloadRequest downloadRequest,
            int method,
            String url,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener
    ) {
        return new StringRequest(
                method,
                url,
                listener,
                errorListener
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default header map is empty and cannot be modified, so an empty one is
                // replaced with a HashMap before anything is put into it.
                Map<String, String> headers = super.getHeaders();
                if (headers.isEmpty()) {
                    headers = new HashMap<>();
                }

                Authentication auth = downloadRequest.getAuthentication();
                if (auth != null) {
                    String authString = "Basic " + auth.getToken();
                    headers.put("Authorization", authString);
                }

                // Custom headers are applied after Authorization, so a Header named
                // "Authorization" replaces the Basic value set above.
                List<Header> list = downloadRequest.getHeaders();
                if (list != null) {
                    for (Header header : list) {
                        String name = header.getName();
                        String value = header.getValue();
                        headers.put(name, value);
                    }
                }

                return headers;
            }
        };
    }

    private static void writeToFile(File file, String content) {
        // FileWriter truncates the file first. An IOException is wrapped in LoggedException and
        // not rethrown.
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(content);
            fileWriter.flush();
        } catch (IOException e) {
            new LoggedException(e);
        }
    }
}
