package cn.pp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.pwdkeyboard.KeyboardCallback;

/**
 * The password keyboard's view, built in code: a title bar with a close key, six dot places and
 * the keys, four rows of three in portrait, two rows of six in landscape. The art is a plain
 * placeholder: solid shapes, a word on each key, colours telling states apart.
 */
public class PwdKeyboardLayout {
	/** Reasons handed to onDismissRequest. */
	public static final int REASON_CONFIRM = 1;
	public static final int REASON_CLOSE = 2;
	private static final String DELETE = "删除";
	private static final String CONFIRM = "确定";
	private static final String CLOSE = "关闭";
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", CONFIRM};

	public ImageView[] dotImages;
	public Button confirmButton;
	private KeyboardCallback callback;
	private float density;

	public static PwdKeyboardLayout create() {
		return new PwdKeyboardLayout();
	}

	public void setCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	/** The keyboard's root view; null while no callback is bound, as its keys would reach nothing. */
	public LinearLayout build(Activity activity, boolean landscape) {
		if (callback == null) {
			return null;
		}
		density = activity.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFE0E0E0);

		LinearLayout bar = row(activity, root);
		TextView title = new TextView(activity);
		title.setText("请输入密码");
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, dp(48), 3));
		bar.addView(key(activity, CLOSE, 0xFFFFFFFF), new LinearLayout.LayoutParams(0, dp(48), 1));

		LinearLayout dots = row(activity, root);
		dots.setGravity(Gravity.CENTER);
		dotImages = new ImageView[6];
		for (int i = 0; i < dotImages.length; i++) {
			dotImages[i] = new ImageView(activity);
			dotImages[i].setBackgroundColor(0xFFFFFFFF);
			dotImages[i].setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams place = new LinearLayout.LayoutParams(dp(40), dp(40));
			place.setMargins(dp(2), dp(8), dp(2), dp(8));
			dots.addView(dotImages[i], place);
		}

		int columns = landscape ? 6 : 3;
		LinearLayout keys = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % columns == 0) {
				keys = row(activity, root);
			}
			Button key = key(activity, KEYS[i], CONFIRM.equals(KEYS[i]) ? 0xFF4CAF50 : 0xFFFFFFFF);
			LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(0, dp(48), 1);
			size.setMargins(dp(1), dp(1), dp(1), dp(1));
			keys.addView(key, size);
			if (CONFIRM.equals(KEYS[i])) {
				confirmButton = key;
			}
		}
		return root;
	}

	/** The mark of one entered digit: a solid dark dot. */
	public Drawable createDotDrawable() {
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(0xFF212121);
		dot.setIntrinsicWidth(dp(16));
		dot.setIntrinsicHeight(dp(16));
		return dot;
	}

	private LinearLayout row(Activity activity, LinearLayout root) {
		LinearLayout row = new LinearLayout(activity);
		root.addView(row);
		return row;
	}

	/** A key with its word; grey when disabled, blue while pressed. */
	private Button key(Activity activity, final String word, int color) {
		Button key = new Button(activity);
		key.setText(word);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(0xFF9E9E9E));
		states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF90CAF9));
		states.addState(new int[0], new ColorDrawable(color));
		key.setBackground(states);
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DELETE.equals(word)) {
					callback.onDelete();
				} else if (CONFIRM.equals(word)) {
					callback.onDismissRequest(REASON_CONFIRM);
				} else if (CLOSE.equals(word)) {
					callback.onDismissRequest(REASON_CLOSE);
				} else {
					callback.onDigitInput(word);
				}
			}
		});
		return key;
	}

	private int dp(int value) {
		return (int) (value * density);
	}
}
