/*
 * loadDataFromNetwork runs one HTTP exchange through requestBody and turns the returned text into
 * the result. setUrl must be called first, and calling setPostParameters switches the method to
 * POST. requestBody escapes the url, sends the token header when Config has a token, writes the
 * form, rejects any status outside 200..299 with an IOException, and reads the whole body as
 * UTF-8. The connection is disconnected on every path.
 */
package com.bridevo.base.webservices;

import android.text.TextUtils;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Request to the web API. GET by default, POST (form encoded, UTF-8) once post parameters are
 * set. The body is returned as is for String.class, otherwise read into the result class.
 */
public class JsonRequest<T> extends SpiceRequest<T> {

    private static final String CHARSET = "UTF-8";

    private String url;
    private Map<String, String> postParameters;

    public JsonRequest(Class<T> resultClass) {
        super(resultClass);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPostParameters(Map<String, String> postParameters) {
        this.postParameters = postParameters;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        String body = requestBody();
        Class<T> resultClass = getResultType();
        if (resultClass == String.class) {
            // For String.class the raw body is the result; any other class goes to the factory
            // from Config together with the result class.
            return resultClass.cast(body);
        }
        return Config.getJacksonFactory().a(body).a(resultClass);
    }

    private String requestBody() throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(WebConfig.HTTP_CONNECT_TIMEOUT);
            connection.setReadTimeout(WebConfig.HTTP_CONNECT_TIMEOUT);
            connection.setUseCaches(false);
            String token = Config.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("token", token);
            }
            if (postParameters != null) {
                // The form is encoded before streaming starts, so setFixedLengthStreamingMode gets
                // its exact byte length and the body need not be buffered by the connection.
                byte[] form = encodeForm(postParameters).getBytes(CHARSET);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int code = connection.getResponseCode();
            // Any status outside 2xx ends in an IOException carrying the unescaped url; the
            // response body is then not read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The urls carry user text as it is (names, report texts): spaces, other control characters
     * and non-ASCII characters are percent-encoded as UTF-8.
     */
    private static String escapeUrl(String url) throws IOException {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(CHARSET)) {
            int c = b & 0xff;
            // Each UTF-8 byte at or below space, or from DEL upward, is written as %XX. Everything
            // else passes through, including '%', '&', '?' and '/', so the url's structure and any
            // existing escapes are kept. Example: "a b" becomes "a%20b", and "é" (bytes C3 A9)
            // becomes "%C3%A9".
            if (c <= 0x20 || c >= 0x7f) {
                escaped.append('%').append(String.format("%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }

    private static String encodeForm(Map<String, String> parameters) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values go through URLEncoder, which writes spaces as '+', and a null value
            // yields only "key=". Example: {q="x y", p=null} gives "q=x+y&p=", in the map's
            // iteration order.
            form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
            if (entry.getValue() != null) {
                form.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The body is decoded only after every byte is collected, so a UTF-8 character split
            // across two reads stays whole.
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
