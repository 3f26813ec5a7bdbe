package cn.pp.custom;

/**
 * Thrown when the password keyboard is asked to show before it is ready.
 */
public class PwdKeyboardException extends Exception {
	public PwdKeyboardException(String message) {
		super(message);
	}
}
