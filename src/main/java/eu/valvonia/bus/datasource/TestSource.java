/*
 * Offline ticket source: read() parses the embedded sample XML with the same namespace-aware
 * XmlHandler setup that HttpSource uses for a server response, and stores the result in the
 * inherited tickets field. The constructor ignores its three arguments, and cancel and cleanup do
 * nothing.
 */
package eu.valvonia.bus.datasource;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TestSource extends AbstractSource {

    /**
     * Six sample tickets in the server's response format.
     */
    private static final String TEST_XML =
              "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<response> <result>OK</result> <message></message> <tickets>  <ticket>   <msisdn>+421900000001</msisdn>   <hash>133dvkfq</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:56</valid_from>   <valid_to>08.09.2012 11:56</valid_to>  </ticket>  <ticket>   <msisdn>+421900000002</msisdn>   <hash>95byi1c4</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:56</valid_from>   <valid_to>08.09.2012 11:56</valid_to>  </ticket>  <ticket>   <msisdn>+421900000003</msisdn>   <hash>68qdj9u5</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:56</valid_from>   <valid_to>08.09.2012 11:56</valid_to>  </ticket>  <ticket>   <msisdn>+421900000004</msisdn>   <hash>89flx2rg</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:57</valid_from>   <valid_to>08.09.2012 11:57</valid_to>  </ticket>  <ticket>   <msisdn>+421900000005</msisdn>   <hash>16px4uqh</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:57</valid_from>   <valid_to>08.09.2012 11:57</valid_to>  </ticket>  <ticket>   <msisdn>+421900000006</msisdn>   <hash>14k5rt1w</hash>   <typ>1</typ>   <valid_from>08.09.2012 10:57</valid_from>   <valid_to>08.09.2012 11:57</valid_to>  </ticket> </tickets></response>";

    public TestSource(String username, String password, String server) {
        // nothing to do
    }

    @Override
	public void read() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Needed so XmlHandler receives local names such as ticket and result.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            XmlHandler handler = new XmlHandler();
            xmlReader.setContentHandler(handler);
            // The sample yields six tickets, each with its hash as id, a converted msisdn such as
            // 0900000001, and minute-precision validity dates.
            xmlReader.parse(new InputSource(new StringReader(TEST_XML)));
            tickets = handler.getTickets();
        } catch (ParserConfigurationException e) {
            return;
        } catch (SAXException e) {
            return;
        } catch (IOException e) {
            return;
        }

        // Runs 100,000,000 empty iterations after a successful parse, before read() returns.
        for (int loop = 0; loop < 100000000; loop++);
	}

	@Override
	public void cancel() {
		// nothing to do
	}

	@Override
	public void cleanup() {
		// nothing to do
	}
}
