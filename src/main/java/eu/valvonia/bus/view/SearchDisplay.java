package eu.valvonia.bus.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import eu.valvonia.bus.R;
import eu.valvonia.bus.model.DataFormats;
import eu.valvonia.bus.model.DataModel;
import eu.valvonia.bus.model.IModelListener;
import eu.valvonia.bus.model.Statistics;
import eu.valvonia.bus.model.Ticket;

import java.util.Date;
import java.util.List;

/**
 * Abstraction for display for search tab. This controls all GUI elements
 * and listens on data model changes.
 */
public class SearchDisplay implements IModelListener {
	
	/** Semi-aribtrary value for a number of characters when the search should check the input text */
	private final static int CHARACTERS_COUNT_TO_TRIGGER_CHECK = 5;
	/**
	 * Colors mark whether each validity bound holds at the moment of display.
	 */
	private final static int COLOR_VALID = Color.BLACK;
	private final static int COLOR_INVALID = Color.rgb(255, 64, 64);
	
	/** Application context */
	private Context context;
	private AutoCompleteTextView searchBoxForId;
	private AutoCompleteTextView searchBoxForPhoneNumber;
	private TextView textViewValidityFrom;
	private TextView textViewValidityTo;
	private TextView textViewActualization;
	private Button callButton;
	private Button moreTicketsButton;
	/** Representation of data model */
	private DataModel model;
	/** The user searches storage */
	private Statistics statistics;
	private IdTextWatcher idTextWatcher = new IdTextWatcher();
	private PhoneNumberTextWatcher phoneNumberTextWatcher = new PhoneNumberTextWatcher();
	/** Current state index for button returning additional tickets */
	private int moreTicketsIndex = 0;
	
	public SearchDisplay(Context context, View view, DataModel model, Statistics statistics) {
		this.context = context;
		this.model = model;
		this.statistics = statistics;
		searchBoxForId = view.findViewById(R.id.searchBoxId);
		// Threshold 1 shows suggestions after the first typed character.
		searchBoxForId.setThreshold(1);
		searchBoxForPhoneNumber = view.findViewById(R.id.searchBoxPhoneNumber);
		// Requests a numeric keypad for phone number entry.
		searchBoxForPhoneNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
		searchBoxForPhoneNumber.setThreshold(1);
		textViewValidityFrom = view.findViewById(R.id.textViewValidityFrom);
		textViewValidityTo = view.findViewById(R.id.textViewValidityTo);
		textViewActualization = view.findViewById(R.id.textViewActualization);
		callButton = view.findViewById(R.id.buttonCall);
		moreTicketsButton = view.findViewById(R.id.buttonMoreTickets);
		// assign listeners
		setOnTouchListenerToSearchboxForId();
		setOnTouchListenerToSearchboxForPhoneNumber();
		installListenerForCallButton();
		installListenerForMoreTicketsButton();
		// Registers for model changes; this display is never removed as a listener.
		this.model.addListener(this);
	}
	
	/**
	 * Sets the listener for touches to the id searchbox. If touched, implementation clears any text from searchboxes,
	 * links textwatcher to id searchbox only, disables call button and resets more tickets button.
	 */
	private void setOnTouchListenerToSearchboxForId() {
		searchBoxForId.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// always clear fields
				searchBoxForId.removeTextChangedListener(idTextWatcher);
				searchBoxForPhoneNumber.removeTextChangedListener(phoneNumberTextWatcher);
				clearTextFields();
				// set textwatcher only for id box
				searchBoxForId.addTextChangedListener(idTextWatcher);
				callButton.setEnabled(false);
				// unregister extra tickets functionality
				moreTicketsButton.setText("");
				moreTicketsIndex = 0;
				searchBoxForId.clearFocus();
				searchBoxForId.requestFocus();
				// open the input method for this edit view
				InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(searchBoxForId, InputMethodManager.SHOW_FORCED);
				// Returning false lets the normal touch handling continue, e.g. cursor placement.
				return false;
			}
		});
	}
	
	/**
	 * Sets the listener for touches to the phone number searchbox. If touched, implementation clears any text from searchboxes,
	 * links textwatcher to phone number searchbox only, disables call button and resets more tickets button.
	 */
	private void setOnTouchListenerToSearchboxForPhoneNumber() {
		searchBoxForPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// always clear fields
				searchBoxForId.removeTextChangedListener(idTextWatcher);
				searchBoxForPhoneNumber.removeTextChangedListener(phoneNumberTextWatcher);
				clearTextFields();
				// set textwatcher only for phone number box
				searchBoxForPhoneNumber.addTextChangedListener(phoneNumberTextWatcher);
				callButton.setEnabled(false);
				// unregister extra tickets functionality
				moreTicketsButton.setText("");
				moreTicketsIndex = 0;
				searchBoxForPhoneNumber.clearFocus();
				searchBoxForPhoneNumber.requestFocus();
				// open the input method for this edit view
				InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(searchBoxForPhoneNumber, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
	}
	
	/**
	 * Handles searchbox containing valid ticket id.
	 * @param ticket the ticket to display
	 */
	private void handleSearchboxContainsValidId(Ticket ticket) {
		List<Ticket> list = model.getTicketsByMsisdn(ticket.msisdn);
		// The button caption shows how many tickets the owner has; the index starts at the found
		// ticket so cycling moves on to the next one.
		moreTicketsButton.setText("" + list.size());
		// find position of ticket
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).id.equals(ticket.id)) {
				moreTicketsIndex = i;
				break;
			}
		}
		handleValidTicket(ticket, searchBoxForId, searchBoxForPhoneNumber, ticket.msisdn);
	}
	
	/**
	 * Handles searchbox containing valid phone number.
	 * @param list the list of obtained tickets to display
	 */
	private void handleSearchboxContainsValidPhoneNumber(List<Ticket> list) {
		moreTicketsButton.setText("" + list.size());
		Ticket t = list.get(0);
		// Shows the first ticket for the number; the list must be non-empty or get(0) throws.
		handleValidTicket(t, searchBoxForPhoneNumber, searchBoxForId, t.id);
	}
	
	/**
	 * Perform setup of GUI for valid ticket. 
	 * @param ticket the ticket to handle
	 * @param searchBoxField the searchbox field which triggered handle method
	 * @param otherSearchBoxField the searchbox field to fill with data
	 * @param otherField the data to fill otherSearchBoxField
	 */
	private void handleValidTicket(Ticket ticket, AutoCompleteTextView searchBoxField, AutoCompleteTextView otherSearchBoxField, String otherField) {
		// correctly set background and hide soft keyboard
		searchBoxField.clearListSelection();
		// A high threshold keeps the dropdown from reopening over the matched value.
		searchBoxField.setThreshold(20);
		searchBoxField.dismissDropDown();
		InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchBoxField.getWindowToken(), 0);
		// fill other searchbox field
		otherSearchBoxField.setText(otherField);
		// check ticket validity
		Date currentDate = new Date();
		textViewValidityFrom.setTextColor(ticket.isValidFrom(currentDate) ? COLOR_VALID : COLOR_INVALID);
		textViewValidityTo.setTextColor(ticket.isValidTo(currentDate) ? COLOR_VALID : COLOR_INVALID);
		// output the date range in textviews
		textViewValidityFrom.setText(ticket.getValidityFrom());
		textViewValidityTo.setText(ticket.getValidityTo());
		// Every successful match counts as a search, including repeated matches while typing past
		// the trigger length.
		statistics.incrementSearches();
		callButton.setEnabled(true);
	}
	
	@Override
	public void onDataChanged() {
		updateGui();
	}
	
	@Override
	public void onDataLoaded() {
		updateGui();
	}
	
	/**
	 * Updates gui based on model state. Informs user if actualized and updates searchboxes
	 */
	private void updateGui() {
		// update last actualization information with formatted date
		String lastUpdate = DataFormats.formatLongDate(model.getLastUpdate());
		textViewActualization.setText(lastUpdate);
		// update adapter; also secretly notifies about change
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line,
				model.listIds());
		searchBoxForId.setAdapter(adapter);
		// update second search-box adapter; also secretly notifies about change
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line,
				model.listMsisdns());
		searchBoxForPhoneNumber.setAdapter(adapter2);
		// clear fields and disable buttons
		clearTextFields();
		callButton.setEnabled(false);
	}
	
	/**
	 * Cleans up search textboxes
	 */
	private void clearTextFields() {
		// Restores the low threshold that handleValidTicket raised to 20.
		searchBoxForId.setThreshold(1);	// so searchbox.showDropDown() can be called (see doc for autocomplete) 
		searchBoxForId.setText("");
		searchBoxForPhoneNumber.setThreshold(1);
		searchBoxForPhoneNumber.setText("");
		textViewValidityFrom.setText("");
		textViewValidityTo.setText("");
	}
	
	/**
	 * Installs listener for call button. Correctly calls number from msisdn
	 * searchbox and possibly prepends international number format. 
	 */
	private void installListenerForCallButton() {
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNo = searchBoxForPhoneNumber.getText().toString();
				String prefix = getMsisdnPrefix();
				callPhoneNumber(phoneNo, prefix);
			}
		});
	}
	
	/**
	 * Installs listener for more tickets button. On button click, the next ticket is shown and displayed
	 * in corresponding search boxes.
	 */
	private void installListenerForMoreTicketsButton() {
		moreTicketsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// update validity range
				String msisdn = searchBoxForPhoneNumber.getText().toString();
				// Nothing to cycle until a phone number is present.
				if (msisdn == null || msisdn.equals("")) return;
				
				List<Ticket> tickets = model.getTicketsByMsisdn(msisdn);
				if (tickets == null) return;
				// With a single ticket the click does nothing.
				if (tickets.size() > 1) {
					// Wraps round: with 3 tickets the index runs 1, 2, 0, 1...
					moreTicketsIndex += 1;
					if (moreTicketsIndex >= tickets.size()) {
						moreTicketsIndex = 0;
					}
					Ticket ticket = tickets.get(moreTicketsIndex);
					// The id box's watcher is not attached here (phone box was touched last), so
					// this does not trigger a new lookup; statistics are not incremented.
					searchBoxForId.setText(ticket.id);
					Date currentDate = new Date();
					textViewValidityFrom.setTextColor(ticket.isValidFrom(currentDate) ? COLOR_VALID : COLOR_INVALID);
					textViewValidityTo.setTextColor(ticket.isValidTo(currentDate) ? COLOR_VALID : COLOR_INVALID);
					// output the date range in textviews
					textViewValidityFrom.setText(ticket.getValidityFrom());
					textViewValidityTo.setText(ticket.getValidityTo());
				}
			}
		});
	}
	
	/**
	 * Returns international number prefix
	 */
	private String getMsisdnPrefix() {
		return context.getString(R.string.msisdn_prefix);
	}
	
	/**
	 * Accepts phone number and phone number prefix (in format '+xxx') and calls it
	 * @param phoneNo the phone number to call.
	 * @param prefix the phone number prefix for international numbers; in format '+xxx'
	 */
	private void callPhoneNumber(String phoneNo, String prefix) {
		String numberToCall;
		if (!prefix.equals("")) {
			// For this prefix a leading trunk zero is dropped: 0901234567 becomes +421901234567.
			if (prefix.equals("+421")) {	// case for Slovakian calls
				// if number starts with zero discard that zero, then add prefix
				if (phoneNo.startsWith("0")) {
					numberToCall = prefix + phoneNo.substring(1);
				} else {
					numberToCall = prefix + phoneNo;
				}
			} else {
				numberToCall = prefix + phoneNo;
			}
		} else {
			numberToCall = phoneNo;
		}
		// ACTION_CALL dials straight away and needs the call phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + numberToCall));
		context.startActivity(intent);		
	}

	@Override
	public void onDataChangedError() {
		// not needed
	}
	
	private class IdTextWatcher implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			// Lookups start at five characters; shorter input leaves the previous state untouched.
			if (s.length() >= CHARACTERS_COUNT_TO_TRIGGER_CHECK) {
				String searchId = s.toString();
				Ticket ticket = model.getTicketById(searchId);
				if (ticket != null) {
					handleSearchboxContainsValidId(ticket);
				} else {
					callButton.setEnabled(false);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) { }
	}
	
	private class PhoneNumberTextWatcher implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() >= CHARACTERS_COUNT_TO_TRIGGER_CHECK) {
				String phoneNo = s.toString();
				List<Ticket> tickets = model.getTicketsByMsisdn(phoneNo);
				// A null list means no match; an empty list would fail in
				// handleSearchboxContainsValidPhoneNumber.
				if (tickets != null) {
					handleSearchboxContainsValidPhoneNumber(tickets);
				} else {
					callButton.setEnabled(false);
				}
			}		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	}
}
