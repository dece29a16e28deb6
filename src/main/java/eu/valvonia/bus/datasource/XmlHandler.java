/*
 * SAX handler that builds Ticket objects from a ticket response. Text is buffered from each start
 * tag, and each end tag decides how it is used: hash, msisdn and the validity dates fill the
 * ticket opened by the latest ticket tag, a closing ticket tag adds that ticket to the list, and a
 * result other than OK aborts the parse. Matching uses local names, so the parser must be
 * namespace aware.
 */
package eu.valvonia.bus.datasource;

import eu.valvonia.bus.model.DataFormats;
import eu.valvonia.bus.model.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

	private List<Ticket> mTickets = new ArrayList<Ticket>();
	private Ticket mCurrentTicket;
	private StringBuilder mElementCharacters = new StringBuilder();

	public List<Ticket> getTickets() {
		return mTickets;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mTickets.clear();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("ticket")) {
			mCurrentTicket = new Ticket();
		}

		// Reset at every start tag so that an end tag sees only the text since the latest start;
		// characters() appends because it may deliver one element's text in pieces.
		mElementCharacters.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Other elements, such as typ and message, are ignored.
		if (localName.equals("ticket")) {
			if (mCurrentTicket != null) {
				mTickets.add(mCurrentTicket);
			}
		} else if (localName.equals("result")) {
			// Exact, untrimmed match: any other text, including surrounding spaces, clears the
			// list and stops the parse.
			if (!mElementCharacters.toString().equals("OK")) {
				mTickets = null;
				throw new RuntimeException("Not OK");
			}
		} else if (localName.equals("hash")) {
			if (mCurrentTicket != null) {
				mCurrentTicket.id = mElementCharacters.toString();
			}
		} else if (localName.equals("valid_from")) {
			if (mCurrentTicket != null) {
				mCurrentTicket.validityFrom =
						DataFormats.parseLongDate(mElementCharacters.toString());
			}
		} else if (localName.equals("valid_to")) {
			if (mCurrentTicket != null) {
				mCurrentTicket.validityTo =
						DataFormats.parseLongDate(mElementCharacters.toString());
			}
		} else if (localName.equals("msisdn")) {
			if (mCurrentTicket != null) {
				mCurrentTicket.msisdn = convertMsisdn(mElementCharacters.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		mElementCharacters.append(ch, start, length);
	}

	/**
	 * +421900000001 becomes 0900000001; numbers without the +4219 prefix pass through unchanged.
	 */
	private String convertMsisdn(String msisdn) {
		if (msisdn.startsWith("+4219")) {
			msisdn = msisdn.replace("+4219", "09");
		}
		return msisdn;
	}
}
