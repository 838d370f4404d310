/*
 * Stands in for afinal's AjaxParams (net.tsz.afinal.http): the string and file parameters of a
 * FinalHttp request, sent as a URL query, a urlencoded form, or multipart/form-data when a file is
 * present. Written from the app's callers and FinalHttp's needs.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {

    /**
     * Both maps keep insertion order, so parameters go out in the order they were put, while
     * afinal keeps them in ConcurrentHashMaps with no fixed order.
     */
    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

    /** A null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            strings.put(key, value);
        }
    }

    /** The file is read each time the request is sent. */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    /** The string parameters, URL-encoded in UTF-8 as name=value pairs joined by '&'. */
    public String getParamString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** Content type of the body that writeTo writes. */
    public String getContentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    /** Writes the parameters as a request body. */
    public void writeTo(OutputStream out) throws IOException {
        if (files.isEmpty()) {
            out.write(getParamString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            writeHead(out, entry.getKey(), null, null);
            out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            writeHead(out, entry.getKey(), file.getName(), type != null ? type : "application/octet-stream");
            Files.copy(file.toPath(), out);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private void writeHead(OutputStream out, String name, String fileName, String type) throws IOException {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            head.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(type);
        }
        out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
