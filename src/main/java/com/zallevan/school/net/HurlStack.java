/*
 * Routes each Volley request to an HTTP exchange: a FileRequest goes through performUpload, and
 * any other request goes to the wrapped stack. For an upload it opens a POST connection that uses
 * the request's timeout for both connect and read, and merges the headers. It then asks the
 * request for the exact body length and has the request write its body straight into the
 * connection. The status, body stream and headers come back wrapped in an Apache HttpResponse for
 * Volley to parse.
 */
package com.zallevan.school.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP stack: Volley's own HurlStack for every request but uploads, which it streams
 * itself (Volley's stack writes a body from one byte array, leaving no room for progress).
 */
public class HurlStack implements HttpStack {
    private final com.android.volley.toolbox.HurlStack mStack = new com.android.volley.toolbox.HurlStack();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // getBodyLength and writeBody are package-private on FileRequest, reachable here only
        // because both classes share this package.
        if (request instanceof FileRequest) {
            return performUpload((FileRequest) request, additionalHeaders);
        }
        return mStack.performRequest(request, additionalHeaders);
    }

    private HttpResponse performUpload(FileRequest request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Copied into a new map so the request's own headers stay untouched; on a shared key the
        // additional header wins because it is put last.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the loop, so the multipart type carrying the boundary replaces any
        // Content-Type the headers brought.
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        // This must equal the bytes writeBody writes exactly; in fixed-length mode any mismatch
        // makes the connection fail.
        long length = request.getBodyLength();
        // With a known length the connection sends while it is written, instead of buffering it all.
        connection.setFixedLengthStreamingMode(length);
        OutputStream out = connection.getOutputStream();
        try {
            request.writeBody(out, length);
        } finally {
            // Closed in finally, so the stream is released even when reading a file fails midway.
            out.close();
        }

        // The answer is read back the way Volley's HurlStack reads it.
        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in;
        // getInputStream throws on an error status such as 500, so the error stream supplies the
        // server's body for parsing.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        entity.setContent(in);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line appears under a null key; only the first value of each header is
            // kept.
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
