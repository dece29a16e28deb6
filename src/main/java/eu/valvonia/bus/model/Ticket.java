package eu.valvonia.bus.model;

import java.util.Date;

/**
 * Represents ticket for bus travel
 */
public class Ticket implements Comparable<Ticket> {
	public String id;	// ticket id
	public String msisdn;	// associated phone number
	public Date validityFrom;	// date when this ticket become valid
	public Date validityTo;	// date when this ticket expires
	/**
	 * Filled lazily by getValidityRange and never invalidated, so changing the dates afterwards
	 * leaves stale text.
	 */
	public String validityRangeAsText = null;	// cached text value for ticket validity range
	
	/**
	 * Leaves every field null; compareTo needs id set.
	 */
	public Ticket() {}
	
	/**
	 * Constructs ticket.
	 * @param id the id
	 * @param msisdn the msisdn
	 * @param validityFrom the validity from
	 * @param validityTo the validity to
	 */
	public Ticket(String id, String msisdn, Date validityFrom, Date validityTo) {
		this.id = id;
		this.msisdn = msisdn;
		this.validityFrom = validityFrom;
		this.validityTo = validityTo;
	}
	
	/**
	 * Gets validity range as string representation
	 * @return String representation for range in "from - to" format; missing dates are shown as "???"
	 */
	public String getValidityRange() {
		if (validityRangeAsText == null) {
			StringBuffer buffer = new StringBuffer();
			validityRangeAsText = buffer.append((validityFrom != null) ? DataFormats.formatShortDate(validityFrom) : "???")
				.append(" - ")
				.append((validityTo != null) ? DataFormats.formatShortDate(validityTo) : "???")
				.toString();
		}
		return validityRangeAsText;
	}
	
	/**
	 * Gets the validity from as string
	 * @return the validity from as short date string
	 */
	public String getValidityFrom() {
		return DataFormats.formatShortDate(validityFrom);
	}
	
	/**
	 * Gets the validity to as string
	 * @return the validity to as short date string
	 */
	public String getValidityTo() {
		return DataFormats.formatShortDate(validityTo);
	}
	
	/**
	 * Checks if ticket is valid at given date
	 * @param date the date to check
	 * @return true if at specified date, ticket is valid
	 */
	public boolean isValidAt(Date date) {
		boolean validFrom = true;
		if (validityFrom != null) {
			// Bounds are inclusive: a date equal to validityFrom or validityTo counts as valid. A
			// null bound is open-ended.
			if (date.compareTo(validityFrom) < 0) {
				validFrom = false;
			}
		}
		boolean validTo = true;
		if (validityTo != null) {
			if (date.compareTo(validityTo) > 0) {
				validTo = false;
			}
		}
		return validFrom && validTo;
	}
	
	/**
	 * Checks if ticket valid from specified date
	 * @param date the date to check
	 * @return true if at specified date ticket is already valid
	 */
	public boolean isValidFrom(Date date) {
		// Gives the same start check as isValidAt, returned on its own so the two bounds can be
		// shown separately.
		return (validityFrom == null) || (date.compareTo(validityFrom) >= 0);				
	}
	
	/**
	 * Checks if ticket valid to specified date; this is inverse function of
	 * {@link #isValidFrom(Date) isValidFrom()}
	 * @param date the date to check
	 * @return true if at specified date ticket is still valid
	 */
	public boolean isValidTo(Date date) {
		return (validityTo == null) || (date.compareTo(validityTo) <= 0);
	}

	@Override
	public int compareTo(Ticket t2) {
		// Orders by id alone; a null id on either side throws.
		return this.id.compareTo(t2.id);
	}
}
