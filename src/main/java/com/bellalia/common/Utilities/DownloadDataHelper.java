/*
 * Fetches a URL and returns the whole body as text. Any failure, including a status other than
 * 200, yields null.
 */
package com.bellalia.common.Utilities;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a text answer of the server. Returns null when the request fails.
 */
public class DownloadDataHelper {

    public StringBuilder downloadData(String url) {
        return downloadData(url, null);
    }

    // With postData (a form-encoded body) the request is a POST.
    public StringBuilder downloadData(String url, String postData) {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds. A stalled server ends in an exception, which the catch
            // turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (postData != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing the body sends the request, so it must precede getResponseCode.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Redirects or errors return null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            StringBuilder texto = new StringBuilder();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                char[] buffer = new char[4096];
                // Reads in 4096-char chunks until read returns -1 at the end of the stream.
                for (int read; (read = reader.read(buffer)) != -1; )
                    texto.append(buffer, 0, read);
            }
            return texto;
        }
        catch (Exception ex)
        {
            // Timeouts, bad URLs and I/O errors all end here.
            ex.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every return path, including the early null, so the connection is always
            // released.
            if (connection != null)
                connection.disconnect();
        }
    }
}
