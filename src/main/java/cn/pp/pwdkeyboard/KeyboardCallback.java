package cn.pp.pwdkeyboard;

/**
 * What the keys of the keyboard layout report.
 */
public interface KeyboardCallback {
	void onDelete();

	void onDigitInput(String digit);

	/** reason: 1 confirm, 2 close (see PwdKeyboardLayout). */
	void onDismissRequest(int reason);
}
