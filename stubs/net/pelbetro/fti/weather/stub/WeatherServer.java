// Stand-in for the weather services the weather page talks to (the city list at www.google.com/ig/cities,
// the check at api.worldweatheronline.com and the weather at www.google.com/ig/api). The app keeps its URLs;
// http.proxyHost/http.proxyPort point the JDK's HTTP client at this server on 127.0.0.1, which answers from
// the countries and cities of stubs/weather-cities.txt (read at start, relative to the basedir property or
// the working directory). Country codes and city names compare ignoring case; the API key is ignored.
// Replies:
//   /ig/cities?country=NZ&...      <xml_api_reply version="1"><cities><city><name data="Auckland"/></city>...</cities></xml_api_reply>
//                                  404 for a country it does not know
//   /free/v1/weather.ashx?q=City,cc&...
//                                  <data><request><type>City</type><query>City, CC</query></request></data>
//                                  <data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>
//   /ig/api?weather=City,cc&...    <xml_api_reply version="1"><weather><forecast_information><city data="City"/>...
//                                  <xml_api_reply version="1"><weather><problem_cause data=""/></weather></xml_api_reply>
package net.pelbetro.fti.weather.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherServer {

    private static HttpServer server;
    private static final Map<String, List<String>> cities = new HashMap<>();

    /** Starts the server on a free port of 127.0.0.1 (stopping one already running) and returns the port. */
    public static synchronized int start() throws IOException {
        stop();
        cities.clear();
        File data = new File(System.getProperty("basedir", "."), "stubs/weather-cities.txt");
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (line.startsWith("#") || colon < 0) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (String name : line.substring(colon + 1).split(",")) {
                names.add(name.trim());
            }
            cities.put(line.substring(0, colon).trim().toUpperCase(), names);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ig/cities", ex -> {
            List<String> list = cities.get(param(ex, "country").toUpperCase());
            if (list == null) {
                reply(ex, 404, "");
                return;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><cities>");
            for (String name : list) {
                xml.append("<city><name data=\"").append(escape(name)).append("\"/></city>");
            }
            reply(ex, 200, xml.append("</cities></xml_api_reply>").toString());
        });
        server.createContext("/free/v1/weather.ashx", ex -> {
            String[] place = place(param(ex, "q"));
            reply(ex, 200, known(place) == null
                    ? "<?xml version=\"1.0\"?><data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>"
                    : "<?xml version=\"1.0\"?><data><request><type>City</type><query>" + escape(known(place)) + ", "
                            + place[1].toUpperCase() + "</query></request></data>");
        });
        server.createContext("/ig/api", ex -> {
            String city = known(place(param(ex, "weather")));
            reply(ex, 200, "<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>"
                    + (city == null ? "<problem_cause data=\"\"/>"
                            : "<forecast_information><city data=\"" + escape(city) + "\"/></forecast_information>")
                    + "</weather></xml_api_reply>");
        });
        server.createContext("/", ex -> reply(ex, 404, ""));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The decoded value of a query parameter, "" when missing. */
    private static String param(HttpExchange ex, String key) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** "City,cc" as {city, country}; the country is "" when missing. */
    private static String[] place(String query) {
        int comma = query.lastIndexOf(',');
        return comma < 0 ? new String[] {query.trim(), ""}
                : new String[] {query.substring(0, comma).trim(), query.substring(comma + 1).trim()};
    }

    /** The city's name as the data file spells it, or null when the country has no such city. */
    private static String known(String[] place) {
        for (String name : cities.getOrDefault(place[1].toUpperCase(), List.of())) {
            if (name.equalsIgnoreCase(place[0])) {
                return name;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
