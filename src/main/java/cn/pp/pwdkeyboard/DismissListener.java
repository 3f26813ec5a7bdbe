package cn.pp.pwdkeyboard;

import android.content.DialogInterface;

/**
 * The keyboard reports to its listener before it closes the dialog, and the entry outlives the
 * dialog, so nothing is left to do once it is gone.
 */
class DismissListener implements DialogInterface.OnDismissListener {
	/** The keyboard is not needed here. */
	DismissListener(PPKeyboard keyboard) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
