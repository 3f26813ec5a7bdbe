/*
 * Turns keypad events into changes on the owning PPKeyboard. Each digit is written into the shared
 * six-byte buffer, passed through the encryptor and kept as one entry in pwdParts, with one dot
 * shown per entry. Delete removes the last entry and its dot. The listener hears each change as
 * (previous count, new count).
 */
package cn.pp.pwdkeyboard;

class KeyboardInputHandler implements KeyboardCallback {
	final PPKeyboard owner;

	KeyboardInputHandler(PPKeyboard keyboard) {
		owner = keyboard;
	}

	@Override
	public void onDelete() {
		owner.layoutBuilder.confirmButton.setEnabled(false);
		int currentCount = owner.pwdParts.size();
		if (currentCount > 0) {
			owner.layoutBuilder.dotImages[currentCount - 1].setImageDrawable(null);
			if (owner.pwdParts.size() > 1) {
				owner.pwdParts.remove(owner.pwdParts.size() - 1);
				byte[] zeroBuffer = new byte[6];
				System.arraycopy(zeroBuffer, 0, owner.pwdBuffer, 0, 6);
				// Clears the buffer and then rebuilds it from the remaining entries, so the bytes
				// of the removed digit do not stay behind in it.
				System.arraycopy(owner.getPwdBytes(), 0, this.owner.pwdBuffer, 0, owner.getPwdBytes().length);
			} else if (owner.pwdParts.size() == 1) {
				owner.pwdParts.clear();
			}
			// With one entry left, the else branch empties the list, so the listener gets (1, 0).
			owner.listener.onPwdChange(owner.pwdParts.size() + 1, owner.pwdParts.size());
		}
	}

	@Override
	public void onDigitInput(String digit) {
		int currentCount = owner.pwdParts.size();
		if (currentCount < 6) {
			owner.layoutBuilder.confirmButton.setEnabled(false);
			if (currentCount == 0) {
				byte[] zeroBuffer = new byte[6];
				// The buffer is zeroed only when the first digit arrives, so bytes from an earlier
				// password do not feed into the first encryption.
				System.arraycopy(zeroBuffer, 0, owner.pwdBuffer, currentCount, 6);
			}
			System.arraycopy(digit.getBytes(), 0, owner.pwdBuffer, currentCount, digit.getBytes().length);
			byte[] encrypted = owner.encryptor.encrypt(owner.pwdBuffer, 1);
			System.arraycopy(encrypted, 0, owner.pwdBuffer, currentCount, encrypted.length);
			owner.pwdParts.add(encrypted);
			owner.layoutBuilder.dotImages[currentCount].setImageDrawable(owner.layoutBuilder.createDotDrawable());
			owner.listener.onPwdChange(owner.pwdParts.size() - 1, owner.pwdParts.size());
			// Confirm turns on only when the sixth digit lands. The outer else turns it back on if
			// a key arrives while six digits are already held.
			if (owner.pwdParts.size() == 6) {
				owner.layoutBuilder.confirmButton.setEnabled(true);
			}
		} else {
			owner.layoutBuilder.confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onDismissRequest(int reason) {
		owner.dismissIfShowing(reason);
	}
}
