/*
 * Shows a PPKeyboard in a Robolectric activity, taps 1 through 6 and the confirm key, and prints
 * each listener call. It also prints whether the keyboard is showing before and after, and the
 * encrypted card string. Nothing is asserted; the printout shows the order in which the calls
 * arrive.
 */
package cn.pp.pwdkeyboard;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** README example: shows the keyboard in an activity, taps 1 2 3 4 5 6 and confirm. */
@RunWith(RobolectricTestRunner.class)
public class PwdKeyboardExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PPKeyboard keyboard = new PPKeyboard(activity);
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			public void onPwdChange(int from, int to) {
				System.out.println("onPwdChange " + from + " -> " + to);
			}

			public void onDismiss(String pwd, int count, int reason) {
				System.out.println("onDismiss pwd=" + pwd + " count=" + count + " reason=" + reason);
			}
		});
		keyboard.pwdKeyboardShow();
		// Runs the queued main-looper work so the dialog exists before its keys are searched.
		shadowOf(getMainLooper()).idle();
		System.out.println("showing: " + keyboard.isPwdKeyboardShowing());
		View keys = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (String key : "1 2 3 4 5 6 确定".split(" ")) {
			// Reuses PPKeyboardTest.find to locate each key by its label in the dialog's view
			// tree.
			PPKeyboardTest.find(keys, key).performClick();
		}
		System.out.println("showing: " + keyboard.isPwdKeyboardShowing());
		System.out.println("card: " + keyboard.getCreditInfoEncrypt("6222020200112233"));
	}
}
