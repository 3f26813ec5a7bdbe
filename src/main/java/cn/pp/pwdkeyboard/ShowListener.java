package cn.pp.pwdkeyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Places the shown keyboard at the bottom of the screen, full width.
 */
class ShowListener implements DialogInterface.OnShowListener {
	/** The keyboard is not needed here. */
	ShowListener(PPKeyboard keyboard) {
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Window window = ((Dialog) dialog).getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
