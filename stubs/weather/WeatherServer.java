/*
 * Stand-in for the weather forecast service that weather.WeatherFetcher asks (string resource
 * weather_url), which this host can't reach. A small HTTP server on this machine:
 * GET /forecast?lat=..&lon=..&date=yyyy-MM-dd answers a JSON forecast worked out from those values
 * (a season by latitude and day of the year, the sky by the place and the day):
 * {"summary": "light rain", "high": 12, "low": 4}. Start it with
 * java stubs/weather/WeatherServer.java [port]   (port 8765 by default)
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer implements HttpHandler {

    private static final String[] SKIES = {"clear skies", "some clouds", "overcast", "light rain", "showers"};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/forecast", new WeatherServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("weather stand-in on http://localhost:" + port + "/forecast");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(query.get("date")));
            body = forecast(lat, lon, day.get(Calendar.DAY_OF_YEAR));
        } catch (NullPointerException | NumberFormatException | ParseException e) {
            status = 400;
            body = "{\"error\": \"lat, lon and date are needed\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String forecast(double lat, double lon, int dayOfYear) {
        // Warmest near the equator; the season swings more toward the poles and is mirrored south
        // of the equator, with midsummer in the north around day 200.
        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0) * (lat >= 0 ? 1 : -1);
        double mean = 30 - 0.35 * Math.abs(lat) + season * Math.abs(lat) * 0.15;
        long high = Math.round(mean + 4);
        long low = Math.round(mean - 5);
        int sky = (int) Math.abs((Math.round(lat) * 31 + Math.round(lon) * 17 + dayOfYear) % SKIES.length);
        String summary = low < 0 && sky >= 3 ? "snow" : SKIES[sky];
        return "{\"summary\": \"" + summary + "\", \"high\": " + high + ", \"low\": " + low + "}";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }
}
