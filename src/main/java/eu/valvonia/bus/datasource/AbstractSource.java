/*
 * Base class for ticket sources. Subclasses implement read, cancel and cleanup and put their
 * parsed tickets in the shared tickets field, which listTickets returns; this class only stores
 * properties and the listener.
 */
package eu.valvonia.bus.datasource;

import eu.valvonia.bus.model.Ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSource {

	protected List<Ticket> tickets = new ArrayList<Ticket>();
	protected ISourceListener sourceListener;
	protected Map<String, String> properties = new HashMap<String, String>();

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setSourceListener(ISourceListener sourceListener) {
		this.sourceListener = sourceListener;
	}

	public abstract void read();

	public abstract void cancel();

	public abstract void cleanup();

	public List<Ticket> listTickets() {
		return tickets;
	}
}
