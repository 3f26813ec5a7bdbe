/*
 * Hosts a six-digit password keypad in an AlertDialog and reports the result to an IPwdKeyboard
 * listener. The constructor loads the native encryptor. Only if that succeeds does it create
 * pwdParts, pwdBuffer and the dialog. KeyboardInputHandler then edits pwdParts and pwdBuffer as
 * keys are pressed. pwdKeyboardShow builds the layout and redraws dots for digits already entered.
 * dismissIfShowing and pwdKeyboardDismiss both close through dismissAndReport, which gives the
 * listener the encrypted password string only when six digits are present.
 */
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.view.PwdKeyboardLayout;
import cn.pp.custom.PwdKeyboardException;

import java.util.Vector;

public class PPKeyboard {
	private Activity activity;
	private AlertDialog dialog;
	IPwdKeyboard listener = null;
	int pendingLimit = 5;

	InitKeyboard encryptor;
	PwdKeyboardLayout layoutBuilder;
	Vector<byte[]> pwdParts;
	byte[] pwdBuffer;
	
	public PPKeyboard(Activity activity) {
		// initKeyboard must run first because it sets activity, which initDialog passes to the
		// dialog builder. A failed init leaves activity, and so the dialog, null.
		initKeyboard(activity);
		bindLayoutListener(activity);
		if (this.activity != null) {
			initDialog();
		}
	}

	private void initDialog() {
		dialog = new AlertDialog.Builder(activity).create();
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.setOnShowListener(new ShowListener(this));
		dialog.setOnKeyListener(new KeyListener(this));
	}

	private void dismissAndReport(int reason) {
		// With fewer than six digits, the listener gets an empty string and the partial count. For
		// example, three digits and reason 4 give ("", 3, 4).
		if (pwdParts.size() < 6) {
			listener.onDismiss("", pwdParts.size(), reason);
		} else {
            listener.onDismiss(encryptor.getPasswordString(this.getPwdBytes()), pwdParts.size(), reason);
        }
        dialog.dismiss();
	}
	
	private void initKeyboard(Activity activity) {
		encryptor = new InitKeyboard();
		// The native library is expected in the app's private files directory, which is named
		// after the package.
		String path = "/data/data/" + activity.getPackageName() + "/files/libpp_encrypt.so";
		int initResult = encryptor.init(path, activity);
		// Any non-zero result from init counts as failure. The user sees a retry toast, and
		// activity, pwdParts and pwdBuffer stay null, so the constructor skips creating the
		// dialog.
		if (initResult != 0) {
			Toast.makeText(activity, "密码键盘初始化错误，请重试！", Toast.LENGTH_LONG).show();
		} else {
			InitKeyboard.loadLibrary(activity, path);
			this.activity = activity;
			this.pwdParts = new Vector<byte[]>();
			this.pwdBuffer = new byte[6];
		}
	}

	/**
	 * Acts only while the dialog is up. A null dialog (after a failed init) or a hidden one does
	 * nothing and reports nothing.
	 */
	void dismissIfShowing(int reason) {
		if (dialog != null && dialog.isShowing()) {
			dismissAndReport(reason);
		}
	}

	private void bindLayoutListener(Activity activity) {
		layoutBuilder = PwdKeyboardLayout.create();
		layoutBuilder.setCallback(new KeyboardInputHandler(this));
	}

	/**
	 * The result has one byte per entry, with entry i copied starting at offset i. With no entries
	 * it is an empty array.
	 */
	final byte[] getPwdBytes() {
		int totalSize = this.pwdParts.size();
		byte[] pwdBytes = new byte[totalSize];
		for (int i = 0; i < totalSize; ++i) {
			System.arraycopy(pwdParts.get(i), 0, pwdBytes, i, pwdParts.get(i).length);
		}
		return pwdBytes;
	}

	public String getCreditInfoEncrypt(String srcData) {
		return encryptor.encryptToString(srcData.getBytes());
	}

	public boolean isPwdKeyboardShowing() {
		return this.dialog == null ? false : this.dialog.isShowing();
	}

	public void pwdKeyboardDismiss() {
		if (dialog != null && dialog.isShowing()) {
			// Reports with reason 4, the same code pwdKeyboardShow uses when it closes an open
			// dialog before showing it again.
			dismissAndReport(4);
		}
	}

	public void pwdKeyboardShow() throws PwdKeyboardException {
		// A null dialog means initKeyboard failed, since the constructor creates the dialog only
		// after a successful init.
		if (dialog == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		} else {
            // An already open dialog is closed first, so the listener gets an onDismiss for it
            // before the keypad is rebuilt.
            dismissIfShowing(4);
            boolean landscape = false;
            // Only landscape selects the landscape layout. Portrait, square and any other value
            // all use the portrait layout.
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    landscape = true;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    landscape = false;
                    break;
                case Configuration.ORIENTATION_SQUARE:
                default:
                    landscape = false;
            }
            LinearLayout root = layoutBuilder.build(activity, landscape);
            if (root == null) {
                throw new PwdKeyboardException("PPKeyboard is not initialized");
            } else {
                // AlertDialog installs its own content when it is first shown, so the custom
                // layout is set after show to replace it.
                dialog.show();
                dialog.setContentView(root);
                // Digits entered before a close remain in pwdParts, so their dots are redrawn on
                // the newly built layout.
                for (int i = 0; i < this.pwdParts.size(); ++i) {
                    layoutBuilder.dotImages[i].setImageDrawable(layoutBuilder.createDotDrawable());
                }
                if (pwdParts.size() < 6) {
                    layoutBuilder.confirmButton.setEnabled(false);
                }
            }
        }
	}

	/**
	 * Input handling and dismissal call the listener without a null check, so it needs to be set
	 * before the keypad is used.
	 */
	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		this.listener = listener;
	}
}
