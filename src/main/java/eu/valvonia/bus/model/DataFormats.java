/*
 * Shared date formats and null-tolerant helpers for showing and parsing ticket times. The long
 * form dd.MM.yyyy HH:mm is also the form in which PersistentStorage writes dates and reads them
 * back.
 */
package eu.valvonia.bus.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFormats {

	private static final DateFormat shortDateFormat =
			new SimpleDateFormat("dd.MM. HH:mm");
	private static final DateFormat longDateFormat =
			new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private DataFormats() {
		// do not instantiate
	}

	public static DateFormat getShortDateFormat() {
		return shortDateFormat;
	}

	public static DateFormat getLongDateFormat() {
		return longDateFormat;
	}


	public static final String formatShortDate(Date date) {
		// A null date prints as ???, which parseLongDate later reads back as null.
		return date != null ? shortDateFormat.format(date) : "???";
	}

	public static final String formatLongDate(Date date) {
		return date != null ? longDateFormat.format(date) : "???";
	}

	/**
	 * Null or unparsable text, for example ???, gives null instead of an exception.
	 */
	public static final Date parseLongDate(String date) {
		if (date == null) return null;
		try {
			return longDateFormat.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
