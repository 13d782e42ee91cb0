/* Stand-in (stubs/) for the blueware APM agent's HTTP instrumentation: hands back the connection
 * unchanged, and execute() runs the request on the given client. */
package com.blueware.agent.android.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
