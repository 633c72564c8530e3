/*
 * A settings row with a title and an optional image button on the right, filled from an
 * ItemSettingModel. bindItem calls the parent first, then sets the row's click listener and title.
 * The button is shown only when the model's icon resource is not -1, and it then gets its own
 * listener and image, separate from the row's.
 */
package net.telretec.ui.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;

/**
 * 带有ICON和文字描述的控件
 */
public class ItemViewSettingRightIcon extends ItemViewSetting {
	@Bind(R.id.title)
	TextView titleView;
	@Bind(R.id.btn)
	ImageButton btn;
	@Bind(R.id.line)
	View line;
	
	public ItemViewSettingRightIcon(Context context) {
		super(context);
	}
	public ItemViewSettingRightIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ItemViewSettingRightIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ItemViewSettingRightIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	public void bindItem(ItemSettingModel data) {
		super.bindItem(data);
		if (data.getListener() != null) {
			setOnClickListener(data.getListener());
		} else {
			setOnClickListener(null);
		}
		
		if (!TextUtils.isEmpty(data.getName())) {
			titleView.setText(data.getName());
		} else {
			titleView.setText("");
		}
		// An icon resource of -1 means no button, so the button is removed from layout with GONE.
		// Its old listener and image stay set.
		if (data.getIconRes() == -1) {
			btn.setVisibility(GONE);
		} else {
			btn.setVisibility(VISIBLE);
			// The button has its own listener from getIconListener, so a tap on it is handled
			// apart from taps on the rest of the row.
			btn.setOnClickListener(data.getIconListener());
			btn.setImageResource(data.getIconRes());
		}
		
	}
}
