package cn.pp.pwdkeyboard;

/**
 * The app's listener on the password keyboard.
 */
public interface IPwdKeyboard {
	/** The digit count went from oldCount to newCount. */
	void onPwdChange(int oldCount, int newCount);

	/**
	 * The keyboard closed: pwd is "" under six digits, else the encrypted password. reason: 1
	 * confirm, 2 close, 3 Back, 4 closed by the app (pwdKeyboardDismiss or a new show).
	 */
	void onDismiss(String pwd, int count, int reason);
}
