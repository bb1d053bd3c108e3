package net.pelbetro.fti.weather;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the weather services' XML replies. Each call reads the Reader when one is given, else
 * the stream. The city list reply holds one city element per city,
 * e.g. &lt;cities&gt;&lt;city&gt;&lt;name data="Auckland"/&gt;&lt;/city&gt;&lt;/cities&gt;; a weather
 * reply names its city in &lt;forecast_information&gt;&lt;city data="Auckland"/&gt; or holds
 * &lt;problem_cause data=""/&gt; when the service does not know the location.
 */
public class XMLParser {

    /**
     * Adds the data attribute of each name element to cityList, in reply order.
     */
    public void CityNameParseResponse(Reader responseReader,
            InputStream responseStream, ArrayList<String> cityList)
            throws IOException {
        XmlPullParser parser = open(responseReader, responseStream);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                    .next()) {
                if (event == XmlPullParser.START_TAG
                        && parser.getName().equals("name")) {
                    cityList.add(parser.getAttributeValue(null, "data"));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the city the weather reply confirms, or null when the reply reports a problem or
     * names no city.
     */
    public String CityNameCheckParseResponse(Reader responseReader,
            InputStream responseStream) throws IOException {
        XmlPullParser parser = open(responseReader, responseStream);
        String city = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
                    .next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("problem_cause")) {
                    return null;
                }
                if (parser.getName().equals("city")) {
                    city = parser.getAttributeValue(null, "data");
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return city;
    }

    private XmlPullParser open(Reader responseReader, InputStream responseStream)
            throws IOException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            if (responseReader != null) {
                parser.setInput(responseReader);
            } else {
                parser.setInput(responseStream, null);
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return parser;
    }
}
