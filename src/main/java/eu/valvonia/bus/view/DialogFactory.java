package eu.valvonia.bus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import eu.valvonia.bus.R;

/**
 * Abstraction for creating dialogs.
 */
public class DialogFactory {
	
	/** Dialog for reading data */
	public static final int DIALOG_READ_DATA = 0;
	/** Dialog for informing about network error */
	public static final int DIALOG_NETWORK_ERROR = 1;
	/** Count of available dialogs */
	public static final int DIALOGS_COUNT = 2;
	
	/** The context of also parent activity */
	private Context context;
	/** The listener informed about different dialog events */
	private IDialogListener dialogListener;
	/** The activity resources */
	private Resources resources;
	
	/**
	 * The context must be able to show dialogs, since AlertDialog.Builder is created from it.
	 */
	public DialogFactory(Context context, IDialogListener listener) {
		this.context = context;
		this.dialogListener = listener;
		this.resources = context.getResources();
	}
	
	/**
	 * Create dialog depending on constant {@code dialogId}
	 * @param dialogId the identification of the dialog to create
	 * @return the alert dialog ready for show
	 * @see #DIALOG_NETWORK_ERROR
	 * @see #DIALOG_READ_DATA
	 */
	public AlertDialog createDialog(int dialogId) {
		if (dialogId == DIALOG_READ_DATA) {
			return createDialogReadData();
		} else if (dialogId == DIALOG_NETWORK_ERROR) {
			return createDialogNetworkError();
		} else {
			// Only ids below DIALOGS_COUNT are known; any other id is a programming error.
			throw new RuntimeException("Unknown dialog ID = " + dialogId);
		}
	}
	
	/**
	 * Create dialog for network error
	 * @return the alert dialog ready for show
	 */
	private AlertDialog createDialogNetworkError() {
		AlertDialog.Builder builder = createBuilder(resources.getString(R.string.actualization_error));
		// The empty click handler just lets the button close the dialog.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		return builder.create();
	}
	
	/**
	 * Creates dialog for showing information about currently loading data.
	 * Note that background loading task is not here created, only dialog with animation
	 * @return the alert dialog ready for show
	 */
	private AlertDialog createDialogReadData() {
		AlertDialog.Builder builder = createBuilder(resources.getString(R.string.actualization_ongoing));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, since the builder attaches the view itself.
		View view = inflater.inflate(R.layout.network_read_dialog, null);
		builder.setView(view);
		builder.setNeutralButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only signals the listener; stopping any running load task is left to it.
				dialogListener.onCancel();
			}
		});
		return builder.create();
	}
	
	/**
	 * Crates alert dialog builder with the specified title
	 * @param title the title to use
	 * @return the alert dialog builder
	 */
	private AlertDialog.Builder createBuilder(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without one.
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}
}
