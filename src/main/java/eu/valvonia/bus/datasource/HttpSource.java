/*
 * Downloads the ticket list with an HTTP GET and parses the XML body through XmlHandler. read()
 * runs the two steps in order, and the parsed list replaces the inherited tickets field. Both
 * steps catch their own exceptions and return null, so a failed request or a result other than OK
 * leaves tickets null instead of throwing.
 */
package eu.valvonia.bus.datasource;

import eu.valvonia.bus.BuildConfig;
import eu.valvonia.bus.model.Ticket;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HttpSource extends AbstractSource {

    private static final String SERVER_URL = "https://tickets.example/api/ticket/v0/tickets.xml";
    private static final String DEV_SERVER_URL = "https://dev.tickets.example/api/ticket/v0/tickets.xml";

    private Random random = new Random();
    /**
     * Base URL with the API token as its first query parameter; a fresh seed is appended to it for
     * each request.
     */
    private String requestUrl;

    public HttpSource() {
        requestUrl = SERVER_URL + "?token=" + BuildConfig.API_TOKEN;
    }

    @Override
    public void read() {
        InputStream inputStream = fetchStreamFromServer();
        tickets = parseXmlResponse(inputStream);
    }

    @Override
    public void cancel() {
        // nothing to do
    }

    @Override
    public void cleanup() {
        // nothing to do
    }

    /**
     * Returns the response body stream only for status 200; any other status, a non-HTTP
     * connection or any exception gives null.
     */
    private InputStream fetchStreamFromServer() {
        InputStream inputStream = null;
        try {
            URL url = new URL(generateUrlWithSeed());
            URLConnection connection = url.openConnection();
            if (!(connection instanceof HttpURLConnection)) {
                throw new IOException("URL is not an Http URL");
            }
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setAllowUserInteraction(false);
            // Redirects are followed, so the status checked below is the status of the final
            // response.
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Returns the handler's list, or null when setup or parsing throws; XmlHandler throws a
     * RuntimeException for a result other than OK, and the last catch takes it.
     */
    private List<Ticket> parseXmlResponse(InputStream inputStream) {
        List<Ticket> tickets = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser pass local names, which XmlHandler matches on.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // external entities resolve to nothing
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            XmlHandler handler = new XmlHandler();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(inputStream));
            tickets = handler.getTickets();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WrongResponseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tickets;
    }

    /**
     * Appends seed=n with n from 0 to Integer.MAX_VALUE - 1, giving for example ...&seed=48213, so
     * the query string varies between requests.
     */
    private String generateUrlWithSeed() {
        return requestUrl + "&seed=" + random.nextInt(Integer.MAX_VALUE);
    }
}
