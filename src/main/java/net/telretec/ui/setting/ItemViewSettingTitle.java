/*
 * A settings row with a title and a subtitle, filled from an ItemSettingModel. Its fields are set
 * by the matching view binder. bindItem calls the parent first and then writes the click listener,
 * both texts and the subtitle's compound drawables. Because each branch writes a value, nothing
 * from a previous bind stays on the row.
 */
package net.telretec.ui.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;

/**
 * 有多个控件的选项控件
 *
 */
public class ItemViewSettingTitle extends ItemViewSetting {
	@Bind(R.id.title)
	TextView titleView;
	@Bind(R.id.sub_title)
	TextView subTitleView;
	@Bind(R.id.line)
	View line;
	
	public ItemViewSettingTitle(Context context) {
		super(context);
	}
	public ItemViewSettingTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ItemViewSettingTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ItemViewSettingTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	public void bindItem(ItemSettingModel data) {
		super.bindItem(data);
		if (data.getListener() != null) {
			setOnClickListener(data.getListener());
		} else {
			// A model with no listener clears any listener from an earlier bind.
			setOnClickListener(null);
		}
		
		if (!TextUtils.isEmpty(data.getName())) {
			titleView.setText(data.getName());
		} else {
			titleView.setText("");
		}
		// A null or empty subtitle is shown as an empty string.
		if (!TextUtils.isEmpty(data.getSubTitle())) {
			subTitleView.setText(data.getSubTitle());
		} else {
			subTitleView.setText("");
		}
		
		if (data.isShowAllow()) {
			subTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			subTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
