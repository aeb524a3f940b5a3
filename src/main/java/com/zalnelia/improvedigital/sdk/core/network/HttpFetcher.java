/*
 * Performs a blocking HTTP GET and reports the outcome as a FetchResult instead of throwing. An
 * empty URL, a thrown exception and a non-200 reply each produce an AdsError. A 200 reply is read
 * through readBody into the body. The connection is disconnected in a finally block on every path
 * that opened it.
 */
package com.zalnelia.improvedigital.sdk.core.network;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class HttpFetcher {
    /**
     * On success, statusCode is 200, body holds the text and error is null. On failure, error is
     * set and body stays null. A statusCode of 400 may also come from a local failure rather than
     * the server.
     */
    public static final class FetchResult {
        public int statusCode;
        public String body;
        public AdsError error;
    }

    /**
     * Makes a blocking GET request to the specified URL.
     *
     * @param urlString the URL to request
     * @return a {@link FetchResult} with status code, body, and/or error
     */
    public final FetchResult fetch(String urlString) {
        HttpURLConnection connection = null;
        FetchResult result = new FetchResult();

        try {
            if (urlString == null || urlString.isEmpty()) {
                result.statusCode = 400;
                result.error = new AdsError(ErrorCodes.InvalidUrl, "Url can't be null or empty");
                return result;
            }
            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Timeouts are in milliseconds: up to 4 s to connect and up to 8 s between reads.
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(4000);
            connection.setDoInput(true);

            // This call sends the request and blocks until the status line arrives; a timeout or
            // network failure throws into the catch below.
            int responseCode = connection.getResponseCode();
            result.statusCode = responseCode;

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Success — read response body
                result.body = readBody(connection);
                return result;
            } else {
                InputStream stream = connection.getErrorStream();
                // The \Z delimiter makes Scanner return the whole error stream as one token; a
                // reply without an error body keeps its status and gets an empty message.
                Scanner s = stream == null ? null : new Scanner(stream).useDelimiter("\\Z");
                String errorBody = s != null && s.hasNext() ? s.next() : "";
                // Status codes map as follows: 401 gives UnAuthorized, 502, 503 and 504 give
                // ConnectionError, and 400 gives BadRequest. Any other code, for example 404,
                // gives UnKnown, while statusCode still holds the real value.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        result.error = new AdsError(ErrorCodes.UnAuthorized, errorBody);
                        break;
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        result.error = new AdsError(ErrorCodes.ConnectionError, errorBody);
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        result.error = new AdsError(ErrorCodes.BadRequest, errorBody);
                        break;
                    default:
                        result.error = new AdsError(ErrorCodes.UnKnown, errorBody);
                        break;
                }
                return result;
            }

        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, is reported as status 400 with
            // UnKnown and the exception's message.
            result.statusCode = 400;
            result.error = new AdsError(ErrorCodes.UnKnown, e.getMessage());
            return result;
        } finally {
            try {
                // When the early return for an empty URL happens, connection is still null and
                // there is nothing to disconnect.
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the success stream line by line and joins the lines with no separator, since readLine
     * drops line breaks; "a\nb" becomes "ab". Bytes are decoded with the platform default charset.
     * A read failure is logged and null is returned, so a 200 result can carry a null body and no
     * error.
     */
    public final String readBody(HttpURLConnection connection) {
        InputStream in = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logAtLevel("Error reading InputStream", 5);
            return null;
        } finally {
            // Closing the outer buffered stream also closes the connection's input stream it
            // wraps.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.logAtLevel("Error closing InputStream", 5);
                }
            }
        }
    }
}
