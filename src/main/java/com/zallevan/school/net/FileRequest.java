package com.zallevan.school.net;

import com.android.volley.AuthFailureError;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data upload: every param as a text part, then one part per file of the
 * listener's getFiles() under its keyName. HurlStack streams the body through writeBody, which
 * reports the bytes written to FileListener.onProgress on the network thread.
 */
public class FileRequest extends BaseRequest<Response> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CRLF = "\r\n".getBytes(UTF_8);

    private final String mBoundary = "----SchoolFormBoundary" + System.currentTimeMillis();
    private final FileListener mFileListener;
    private final List<ProgressFileBody> mFiles = new ArrayList<>();

    public FileRequest(String url, FileListener listener) {
        super(url, listener);
        mFileListener = listener;
        // Asked once, here on the caller's thread: the listeners pick the files from the screen's
        // state at send time. getFiles() may return null, meaning no files.
        List<ProgressFileBody> files = listener == null ? null : listener.getFiles();
        if (files != null) {
            mFiles.addAll(files);
        }
    }

    @Override
    protected Response newResponse() {
        return new Response();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * The byte length of what writeBody writes.
     */
    long getBodyLength() throws AuthFailureError {
        long length = textParts().length + closing().length;
        for (ProgressFileBody body : mFiles) {
            length += fileHeader(body).length + body.getFile().length() + CRLF.length;
        }
        return length;
    }

    /**
     * Writes the whole body, total bytes long, reporting progress after every piece.
     */
    void writeBody(OutputStream out, long total) throws IOException, AuthFailureError {
        byte[] text = textParts();
        long uploaded = send(out, text, text.length, 0, total);
        byte[] buffer = new byte[8192];
        for (ProgressFileBody body : mFiles) {
            byte[] header = fileHeader(body);
            uploaded = send(out, header, header.length, uploaded, total);
            InputStream in = new FileInputStream(body.getFile());
            try {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    uploaded = send(out, buffer, count, uploaded, total);
                }
            } finally {
                in.close();
            }
            uploaded = send(out, CRLF, CRLF.length, uploaded, total);
        }
        byte[] closing = closing();
        send(out, closing, closing.length, uploaded, total);
    }

    private long send(OutputStream out, byte[] bytes, int count, long uploaded, long total) throws IOException {
        out.write(bytes, 0, count);
        uploaded += count;
        if (mFileListener != null) {
            mFileListener.onProgress(uploaded, total);
        }
        return uploaded;
    }

    private byte[] textParts() throws AuthFailureError {
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            String part = "--" + mBoundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n"
                    + "\r\n"
                    + param.getValue() + "\r\n";
            byte[] bytes = part.getBytes(UTF_8);
            parts.write(bytes, 0, bytes.length);
        }
        return parts.toByteArray();
    }

    private byte[] fileHeader(ProgressFileBody body) {
        String header = "--" + mBoundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + body.getKeyName()
                + "\"; filename=\"" + body.getFile().getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "\r\n";
        return header.getBytes(UTF_8);
    }

    private byte[] closing() {
        return ("--" + mBoundary + "--\r\n").getBytes(UTF_8);
    }
}
