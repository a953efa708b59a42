/*
 * Checked exception that carries only a message and no cause.
 */
package sdk.meizu.auth.exception;

public class AuthException extends Exception {
	public AuthException(String message) {
		super(message);
	}
}
