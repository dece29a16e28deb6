/*
 * Keeps the current ticket list plus indexes built from it: tickets by id, tickets grouped by
 * msisdn, and sorted lists of ids and of distinct msisdns for prefix filtering. loadTickets and
 * changeTickets clear and rebuild every index, then notify listeners in registration order with
 * onDataLoaded or onDataChanged respectively.
 */
package eu.valvonia.bus.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModel {

	private List<IModelListener> listeners = new ArrayList<IModelListener>();

	private List<Ticket> tickets;
	private Date lastUpdate;

    private Map<String, Ticket> ticketIdMap = new HashMap<String, Ticket>();
    private Map<String, List<Ticket>> ticketMsisdnMap = new HashMap<String, List<Ticket>>();

    private List<String> msisdns = new ArrayList<String>();
    private List<String> ids = new ArrayList<String>();

    /**
     * Reused by every filterIds call, so a list already returned is overwritten by the next call.
     */
    private List<String> filteredIds = new ArrayList<String>();
    private List<String> filteredMsisdns = new ArrayList<String>();

	public DataModel() {

	}

	public void addListener(IModelListener listener) {
		listeners.add(listener);
	}

    public Ticket getTicketById(String id) {
        return ticketIdMap.get(id);
    }

    public List<Ticket> getTicketsByMsisdn(String msisdn) {
        return ticketMsisdnMap.get(msisdn);
    }

    /**
     * Prefix match over the sorted ids; an empty filter matches all of them. filterMsisdns works
     * the same way on its own reused list.
     */
    public List<String> filterIds(String filter) {
    	filteredIds.clear();
    	for (String id : ids) {
    		if (id.startsWith(filter)) {
    			filteredIds.add(id);
    		}
    	}
    	return filteredIds;
    }

    public List<String> filterMsisdns(String filter) {
		filteredMsisdns.clear();
		for (String msisdn : msisdns) {
			if (msisdn.startsWith(filter)) {
				filteredMsisdns.add(msisdn);
			}
		}
		return filteredMsisdns;
    }

	/**
	 * Leaves lastUpdate unchanged. tickets must not be null, because buildTicketInfo iterates over
	 * it after the indexes are cleared.
	 */
	public void loadTickets(List<Ticket> tickets) {
		clear();
		putTickets(tickets);
		notifyListenersDataLoaded();
	}

	/**
	 * A null tickets list keeps the old tickets, their indexes and lastUpdate.
	 */
	public void changeTickets(List<Ticket> tickets, Date actualization) {
		if (tickets != null) {
			clear();
			this.lastUpdate = actualization;
			putTickets(tickets);
			notifyListenersDataChanged();
		} else {
			notifyListenersDataChangedError();
		}
	}

	public List<Ticket> listTickets() {
		return tickets;
	}

	public List<String> listIds() {
		return ids;
	}

	public List<String> listMsisdns() {
		return msisdns;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date date) {
		this.lastUpdate = date;
	}

	private void putTickets(List<Ticket> tickets) {
		// Keeps the caller's list object itself, so later changes to that list show through
		// listTickets but not in the indexes.
		this.tickets = tickets;
		buildTicketInfo(tickets);
	}

	/**
	 * Null ids and msisdns are replaced by ??? on the tickets themselves. A duplicate id appears
	 * twice in ids while the map keeps the later ticket, but an msisdn enters msisdns only once.
	 * For example, msisdns 0902, 0901, 0901 give msisdns [0901, 0902] and a two-ticket group for
	 * 0901; both lists are then sorted lexicographically.
	 */
	private void buildTicketInfo(List<Ticket> tickets) {
        for (Ticket ticket : tickets) {
            if (ticket.id == null) ticket.id = "???";
            ticketIdMap.put(ticket.id, ticket);
            ids.add(ticket.id);
            if (ticket.msisdn == null) ticket.msisdn = "???";
            if (ticketMsisdnMap.containsKey(ticket.msisdn)) {
                ticketMsisdnMap.get(ticket.msisdn).add(ticket);
            } else {
                List<Ticket> ticketsOfMsisdn = new ArrayList<Ticket>();
                ticketsOfMsisdn.add(ticket);
                ticketMsisdnMap.put(ticket.msisdn, ticketsOfMsisdn);
                this.msisdns.add(ticket.msisdn);
            }
        }
        if (ids.size() > 1) Collections.sort(ids);
        if (msisdns.size() > 1) Collections.sort(msisdns);
	}

	private void notifyListenersDataChanged() {
		for (IModelListener listener : listeners) {
			listener.onDataChanged();
		}
	}

	private void notifyListenersDataLoaded() {
		for (IModelListener listener : listeners) {
			listener.onDataLoaded();
		}
	}

	private void notifyListenersDataChangedError() {
		for (IModelListener listener : listeners) {
			listener.onDataChangedError();
		}
	}

    /**
     * Leaves tickets, lastUpdate and the filtered lists as they are; both callers replace tickets
     * right after.
     */
    private void clear() {
        ticketIdMap.clear();
        ticketMsisdnMap.clear();
        msisdns.clear();
        ids.clear();
    }
}
