/*
 * Drives PPKeyboard's dialog under Robolectric by clicking its keys by their labels, then reading
 * back the dot images, the confirm button and the listener calls. Each test starts from a keyboard
 * that is already shown. got records onPwdChange as "from>to" and onDismiss as "pwd,count,reason",
 * so the assertions compare the whole sequence of calls.
 */
package cn.pp.pwdkeyboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.view.PwdKeyboardLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {
	/**
	 * Shared by every keyboard that keyboard() builds, so a second keyboard's calls land in the
	 * same list.
	 */
	final List<String> got = new ArrayList<>();
	PPKeyboard kb;

	@Before
	public void setUp() throws Exception {
		kb = keyboard();
		show();
	}

	void show() throws Exception {
		kb.pwdKeyboardShow();
		// Idling the main looper runs the work queued on it, so the dialog is up before anything
		// is asserted.
		shadowOf(getMainLooper()).idle();
	}

	PPKeyboard keyboard() {
		PPKeyboard k = new PPKeyboard(Robolectric.buildActivity(Activity.class).setup().get());
		k.setOnPwdKeyboardListener(new IPwdKeyboard() {
			public void onPwdChange(int from, int to) { got.add(from + ">" + to); }
			public void onDismiss(String pwd, int count, int reason) { got.add(pwd + "," + count + "," + reason); }
		});
		return k;
	}

	/**
	 * Depth-first search for the first TextView whose text equals word. It gives null when there
	 * is none, so a missing label makes the caller's performClick throw.
	 */
	static View find(View v, String word) {
		if (v instanceof TextView && word.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), word);
			if (f != null) return f;
		}
		return null;
	}

	void press(String keys) {
		// Every label is looked up in the dialog shown most recently.
		for (String k : keys.split(" ")) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), k).performClick();
		shadowOf(getMainLooper()).idle();
	}

	int dots() {
		int n = 0;
		// A dot counts as filled when its ImageView has a drawable.
		for (android.widget.ImageView dot : kb.layoutBuilder.dotImages) n += dot.getDrawable() == null ? 0 : 1;
		return n;
	}

	@Test
	public void showsBothLayoutsElseThrows() throws Exception {
		assertTrue(kb.isPwdKeyboardShowing());
		assertEquals(0, dots());
		assertFalse(kb.layoutBuilder.confirmButton.isEnabled());
		View one = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1");
		// In portrait the keys 1 and 6 sit under different parents; after +land they share one.
		assertNotSame(one.getParent(), find(one.getRootView(), "6").getParent());
		RuntimeEnvironment.setQualifiers("+land");
		PPKeyboard land = keyboard();
		land.pwdKeyboardShow();
		one = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1");
		assertSame(one.getParent(), find(one.getRootView(), "6").getParent());
		// Replacing the builder with PwdKeyboardLayout.create() makes the next show throw
		// PwdKeyboardException.
		land.layoutBuilder = PwdKeyboardLayout.create();
		try {
			land.pwdKeyboardShow();
			fail();
		} catch (PwdKeyboardException expected) {
		}
	}

	@Test
	public void digitsFillDotsUpToSix() {
		press("1 2 3 4 5");
		assertEquals(5, dots());
		assertFalse(kb.layoutBuilder.confirmButton.isEnabled());
		// The 7 is ignored: the dots stay at 6 and no 6>7 change is reported.
		press("6 7");
		assertEquals(6, dots());
		assertTrue(kb.layoutBuilder.confirmButton.isEnabled());
		assertEquals(Arrays.asList("0>1", "1>2", "2>3", "3>4", "4>5", "5>6"), got);
	}

	@Test
	public void deleteClearsLastDigit() {
		press("1 2 3 4 5 6 删除");
		assertEquals(5, dots());
		assertFalse(kb.layoutBuilder.confirmButton.isEnabled());
		// Entries 0 to 5 are the six changes 0>1 to 5>6, so the delete is entry 6.
		assertEquals("6>5", got.get(6));
		press("删除 删除 删除 删除 删除 删除");
		assertEquals(0, dots());
		// Six deletes from 5 digits report 5>4 through 1>0. The sixth delete finds no digit and
		// reports nothing, so the list holds 6 + 1 + 5 = 12 entries.
		assertEquals(Arrays.asList("2>1", "1>0"), got.subList(10, 12));
		assertEquals(12, got.size());
	}

	@Test
	public void dismissReportsOnceWithReason() throws Exception {
		// 关闭 dismisses with reason 2 but keeps the typed digit, as the next show has 1 dot. The
		// back key gives reason 3 and pwdKeyboardDismiss gives reason 4, each with an empty pwd
		// and count 1.
		press("1 关闭");
		assertFalse(kb.isPwdKeyboardShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		show();
		assertEquals(1, dots());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		show();
		show();
		kb.pwdKeyboardDismiss();
		kb.pwdKeyboardDismiss();
		assertEquals(Arrays.asList(",1,2", ",1,3", ",1,4", ",1,4"), got.subList(1, 5));
		show();
		// This brings the count from 1 to 6. 确定 then reports reason 1 with count 6 and an
		// 8-character pwd that does not Base64-decode to the plain digits.
		press("2 3 4 5 6 确定");
		String pwd = got.get(10);
		assertTrue(pwd, pwd.matches("[^,]{8},6,1"));
		assertNotEquals("123456", new String(Base64.decode(pwd.substring(0, 8), 0)));
		// the same digits after deletes and a wrong digit give the same encrypted string
		show();
		// Deletes and a wrong digit still end on 123456, and 确定 must give the same string, so the
		// result depends on the final digits and not on the keys pressed to reach them.
		press("删除 删除 删除 删除 删除 删除 1 2 9 删除 3 4 5 6 确定");
		assertEquals(pwd, got.get(got.size() - 1));
	}

	@Test
	public void creditInfoIsEncrypted() {
		// On one keyboard the same number gives the same string. The plain number never appears in
		// it, and a change of one digit changes it. A second keyboard gives a different string for
		// the same number.
		String info = kb.getCreditInfoEncrypt("6222020200112233");
		assertEquals(info, kb.getCreditInfoEncrypt("6222020200112233"));
		assertFalse(info.contains("6222020200112233"));
		assertNotEquals(info, kb.getCreditInfoEncrypt("6222020200112234"));
		assertNotEquals(info, keyboard().getCreditInfoEncrypt("6222020200112233"));
	}
}
