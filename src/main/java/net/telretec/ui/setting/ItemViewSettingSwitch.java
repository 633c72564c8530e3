/*
 * A settings row with a title and a Switch, filled from an ItemSettingModel. bindItem calls the
 * parent first, then gives the same click listener to both the row and the switch. After that it
 * sets the title and the checked state from the model. A tap on either view reaches that one
 * listener.
 */
package net.telretec.ui.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;

/**
 * Switch Button
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public class ItemViewSettingSwitch extends ItemViewSetting {
	@Bind(R.id.title)
	TextView viewTitle;
	@Bind(R.id.view_switch)
	Switch viewSwitch;
	@Bind(R.id.line)
	View line;
	
	public ItemViewSettingSwitch(Context context) {
		super(context);
	}
	
	public ItemViewSettingSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItemViewSettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ItemViewSettingSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void bindItem(ItemSettingModel data) {
		super.bindItem(data);
		if (data.getListener() != null) {
			setOnClickListener(data.getListener());
			// The switch gets its own copy of the listener, so taps on it reach the same handler
			// as taps on the row.
			viewSwitch.setOnClickListener(data.getListener());
		} else {
			setOnClickListener(null);
			viewSwitch.setOnClickListener(null);
		}
		
		if (!TextUtils.isEmpty(data.getName())) {
			viewTitle.setText(data.getName());
		} else {
			viewTitle.setText("");
		}
		// The checked state is set from the model on every bind, so a stale state is overwritten.
		if (data.getSwitchChecked()) {
			viewSwitch.setChecked(true);
		} else {
			viewSwitch.setChecked(false);
		}
	}
}
