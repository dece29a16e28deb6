package eu.valvonia.bus.view;

/**
 * Interface for listener of events fired off from dialog factory
 */
public interface IDialogListener {
	/**
	 * Called when the user presses cancel in the data reading dialog.
	 */
	public void onCancel();
}
