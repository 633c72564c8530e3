/*
 * A settings row with an icon, a title and a subtitle, filled from an ItemSettingModel. Its four
 * view fields are set by the matching view binder. bindItem lets the parent bind first, then sets
 * the click listener, both texts, the subtitle's trailing arrow and the icon from the model. Every
 * branch writes a value, so each call fully replaces what an earlier bind left on the row.
 */
package net.telretec.ui.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import net.telretec.R;

/**
 * 带有ICON和文字描述的控件
 */
public class ItemViewSettingIconTitle extends ItemViewSetting {
	@Bind(R.id.text_title)
	TextView titleView;
	@Bind(R.id.text_desc)
	TextView subTitleView;
	@Bind(R.id.img_icon)
	ImageView imageIcon;
	@Bind(R.id.line)
	View line;
	
	public ItemViewSettingIconTitle(Context context) {
		super(context);
	}
	public ItemViewSettingIconTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ItemViewSettingIconTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ItemViewSettingIconTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	public void bindItem(ItemSettingModel data) {
		super.bindItem(data);
		if (data.getListener() != null) {
			setOnClickListener(data.getListener());
		} else {
			// Clearing the listener when the model has none stops a listener from an earlier bind
			// from staying attached.
			setOnClickListener(null);
		}
		
		if (!TextUtils.isEmpty(data.getName())) {
			titleView.setText(data.getName());
		} else {
			// Null or empty names become an empty string rather than keeping old text.
			titleView.setText("");
		}
		if (!TextUtils.isEmpty(data.getSubTitle())) {
			subTitleView.setText(data.getSubTitle());
		} else {
			subTitleView.setText("");
		}
		
		if (data.isShowAllow()) {
			// When isShowAllow is true, the arrow goes on the subtitle's right edge; otherwise all
			// four compound drawables are cleared.
			subTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_common_arrow_right, 0);
		} else {
			subTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The model's icon resource is applied as-is, with no -1 check here.
		imageIcon.setImageResource(data.getIconRes());
	}
}
