// Server replacement: the app's web server can't be had here (see README). It answers by the last
// path segment: "Name.asp" reads the table stubs/data/Name.tsv (first line: column names), where a
// query parameter that names a column keeps only the rows with that value and leaves that column
// out; a POST to insertcomentario.asp appends a row to the comments table. Any other name is
// served as the file of that name. Tables live in memory; start() points the JVM's proxy at it.
package com.bellalia.mundoindependiente.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class DataServer {

    public static final Path DATA = Paths.get("stubs/data");

    // Table name -> rows, the first one holding the column names.
    public final Map<String, List<String[]>> tables = new HashMap<>();
    private HttpServer server;

    public DataServer() throws IOException {
        try (Stream<Path> files = Files.list(DATA)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".tsv")) {
                    List<String[]> rows = new ArrayList<>();
                    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
                        rows.add(line.split("\t", -1));
                    tables.put(name.substring(0, name.length() - 4), rows);
                }
            }
        }
    }

    public DataServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;

        if (name.equalsIgnoreCase("insertcomentario.asp") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form.putIfAbsent("Fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            List<String[]> table = tables.get("GetComentarios2");
            String[] row = new String[table.get(0).length];
            for (int i = 0; i < row.length; i++)
                row[i] = form.getOrDefault(table.get(0)[i], "");
            table.add(row);
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".asp") && tables.containsKey(name.substring(0, name.length() - 4))) {
            body = answer(tables.get(name.substring(0, name.length() - 4)), parse(exchange.getRequestURI().getRawQuery()));
        } else if (Files.isRegularFile(DATA.resolve(name))) {
            body = Files.readAllBytes(DATA.resolve(name));
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // The rows that match every parameter naming a column, without those columns, one a line.
    private static byte[] answer(List<String[]> table, Map<String, String> query) {
        String[] columns = table.get(0);
        StringBuilder text = new StringBuilder();
        for (String[] row : table.subList(1, table.size())) {
            boolean matches = true;
            for (int i = 0; i < columns.length; i++)
                matches &= !query.containsKey(columns[i]) || query.get(columns[i]).equals(row[i]);
            if (!matches)
                continue;

            List<String> fields = new ArrayList<>();
            for (int i = 0; i < columns.length; i++)
                if (!query.containsKey(columns[i]))
                    fields.add(row[i]);
            text.append(String.join("\t", fields)).append("\r\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null)
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        return values;
    }
}
