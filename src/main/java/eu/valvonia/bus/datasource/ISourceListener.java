/*
 * Callbacks a source reports to when reading finishes or fails.
 */
package eu.valvonia.bus.datasource;

public interface ISourceListener {

	void onReadingFinished();

	void onReadingError(String err);
}
