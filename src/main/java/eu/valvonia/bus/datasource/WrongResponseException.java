/*
 * Unchecked exception with no message or fields of its own.
 */
package eu.valvonia.bus.datasource;

public class WrongResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
