package eu.valvonia.bus.view;

import android.os.AsyncTask;

import eu.valvonia.bus.datasource.AbstractSource;
import eu.valvonia.bus.model.DataModel;
import eu.valvonia.bus.model.Ticket;

import java.util.Date;
import java.util.List;

/**
 * Task for data read from {@link #dataSource}. This task is executed asynchronously and changes state of
 * {@link #dataModel}, as such operations on {@link #dataModel} must be thread safe.
 */
public class DataLoadTask extends AsyncTask<Object, Void, List<Ticket>> {
	/** The source to read data from */
	private AbstractSource dataSource;
	/** The model to change state of after reading the data from source */
	private DataModel dataModel;
	
	public DataLoadTask(AbstractSource dataSource) {
		this.dataSource = dataSource;
	}
	
	@Override
	protected List<Ticket> doInBackground(Object... params) {
		// The read blocks on the background thread; the model is handed in as the first execute
		// argument.
		dataSource.read();
		dataModel = (DataModel) params[0];
		return dataSource.listTickets();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Runs on the UI thread after cancel; stops the read that doInBackground may still be
		// blocked in.
		dataSource.cancel();   // cancel ongoing read operation
		dataSource.cleanup();
	}
	
	@Override
	protected void onPostExecute(List<Ticket> ticketList) {
		super.onPostExecute(ticketList);
		dataSource.cleanup();
		// Runs on the UI thread, so model listeners update views safely; the list may be whatever
		// listTickets returned, including null.
		dataModel.changeTickets(ticketList, new Date());
	}
}
