/*
 * Base full-screen activity for ads. On creation it reads an optional broadcast id from the
 * launching intent and asks the subclass for its content view. It then wraps that view in a
 * closeable layout whose close action finishes the activity. On destroy it empties that layout.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.duapps.ad.mraid.banner.utils.MraidCloseableLayout;

public abstract class BaseAdActivity extends Activity {

	@Nullable
	public Long broadcastIdentifier;

	@Nullable
	public MraidCloseableLayout closeableLayout;

	protected BaseAdActivity() {}

	/**
	 * 创建并返回MRAID类型的Activity的实际展示层内容.
	 */
	public abstract View createContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Stays null when the intent lacks the extra, so a missing id differs from any real value.
		broadcastIdentifier = intent.hasExtra("broadcastIdentifier") ? intent.getLongExtra("broadcastIdentifier", -1) : null;

		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View contentView = createContentView();

		closeableLayout = new MraidCloseableLayout(this);
		closeableLayout.setOnCloseListener(new MraidCloseableLayout.OnCloseListener() {
			
			@Override
			public final void onClose() {
				finish();
			}
		});
		closeableLayout.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(closeableLayout);
	}

	@Override
	public void onDestroy() {
		if (closeableLayout != null) {
			closeableLayout.removeAllViews();
		}
		super.onDestroy();
	}
}
