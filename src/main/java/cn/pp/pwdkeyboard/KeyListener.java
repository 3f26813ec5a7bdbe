package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the keyboard with reason 3; the dialog's own cancel does not run.
 */
class KeyListener implements DialogInterface.OnKeyListener {
	static final int REASON_BACK = 3;
	final PPKeyboard owner;

	KeyListener(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			owner.dismissIfShowing(REASON_BACK);
		}
		return true;
	}
}
