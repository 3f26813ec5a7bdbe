/*
 * Checks under Robolectric that when InitKeyboard.init reports failure, a new PPKeyboard is not
 * showing and pwdKeyboardShow throws PwdKeyboardException with the not-initialized message.
 */
package cn.pp.pwdkeyboard;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.pp.custom.PwdKeyboardException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The encryptor's init answers nonzero, as the native one does when it can't start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PPKeyboardInitTest.FailingInit.class, instrumentedPackages = "cn.pp.pwdkeyboard")
public class PPKeyboardInitTest {
	/**
	 * Shadow of InitKeyboard; the Config's instrumentedPackages lets Robolectric apply it to this
	 * package's own classes.
	 */
	@Implements(InitKeyboard.class)
	public static class FailingInit {
		@Implementation
		public int init(String path, Activity activity) {
			// Returning 1 makes init report failure.
			return 1;
		}
	}

	@Test
	public void failedInitLeavesKeyboardUnopened() {
		PPKeyboard kb = new PPKeyboard(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(kb.isPwdKeyboardShowing());
		try {
			kb.pwdKeyboardShow();
			// Reached only if pwdKeyboardShow did not throw.
			fail();
		} catch (PwdKeyboardException expected) {
			assertEquals("PPKeyboard is not initialized", expected.getMessage());
		}
	}
}
