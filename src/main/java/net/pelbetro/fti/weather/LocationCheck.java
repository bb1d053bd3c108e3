/*
 * Checks whether a city and country code pair is known to a weather web service, and answers with
 * a status string. setLocation must run before startCheck, because startCheck reads the
 * queryStrings field that setLocation builds. startCheckForWorldWeatherOnline overwrites that same
 * field with its own URL. Failures come back as NETWORK_UNABLE or LOCATION_INVALID; on success the
 * result is the parser's value or the city itself.
 */
package net.pelbetro.fti.weather;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LocationCheck {

    private static final String     queryStringsStart       = "http://www.google.com/ig/api?weather=";
    private static final String     queryStringsEnd         = "&hl=en";
    private static final String     LOCATION_INVALID        = "LOCATION_INVALID";
    private static final String     NETWORK_UNABLE          = "NETWORK_UNABLE";
    private String                  queryStrings            = "";

    private String                  checkResult;

    XMLParser                       xmlParser               = new XMLParser();

    public void setLocation(String city, String countryCode) {
        // The pieces are joined without encoding, so callers pass spaces already turned into %20.
        // For example, city New%20York with code us gives the prefix, then New%20York,us, then the
        // language suffix.
        queryStrings = queryStringsStart + city + "," + countryCode
                + queryStringsEnd;
    }

    public String startCheck(String mGoogleReturnLocationName) {
        URL url = null;
        Reader responseReader = null;

        try {
            url = new URL(queryStrings);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        URLConnection connection;
        try {
            connection = url.openConnection();
        } catch (IOException e1) {
            e1.printStackTrace();
            return NETWORK_UNABLE;
        }
        HttpURLConnection httpConnection = (HttpURLConnection) connection;

        try {
            try {
                // This first read only probes the response: an HTTP not-found status surfaces as
                // FileNotFoundException, which maps to LOCATION_INVALID. It has to be caught here,
                // before the outer IOException handler would report it as a network fault.
                httpConnection.getInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return LOCATION_INVALID;
            }

            checkResult = xmlParser.CityNameCheckParseResponse(responseReader,
                    httpConnection.getInputStream());

        } catch (IOException e) {
            e.printStackTrace();
            return NETWORK_UNABLE;
        } finally {
            // Also runs after the returns inside the try, so the connection is released on those
            // exits too.
            httpConnection.disconnect();
        }
        // A null parser result counts as an unknown location.
        return (checkResult != null) ? checkResult : LOCATION_INVALID;
    }
    
    public String startCheckForWorldWeatherOnline(String city, String countryCode){
        queryStrings = "http://api.worldweatheronline.com/free/v1/weather.ashx?q=" +
                city + "," +countryCode+
                "&format=xml&num_of_days=5&key=YOUR_API_KEY";
        URL url = null;
        try {
            url = new URL(queryStrings);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        
        try {
            URLConnection connection = url.openConnection();
            InputStream is = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[1024];
            // Only one read call is made, filling at most 1024 bytes, so the error marker is
            // detected only if it falls within that first chunk.
            is.read(buffer);
            is.close();
            if (new String(buffer).contains("<error>")){
                return LOCATION_INVALID;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return NETWORK_UNABLE;
        }
        // Callers treat any value other than the two status constants as a valid city.
        return city;
    }
}
