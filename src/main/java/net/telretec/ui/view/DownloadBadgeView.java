/*
 * A download button that shows a count badge and opens ManagerActivity when tapped.
 * onFinishInflate binds the button, sets the click handler and shows the current count from
 * DBManager. setBadgeNumber creates the BadgeView on the first call and shows or hides it by
 * count. setIcon swaps the button's image.
 */
package net.telretec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.core.utils.LogUtil;
import com.i.core.utils.TransactionUtil;

import net.telretec.R;
import net.telretec.system.DBManager;
import net.telretec.system.UrlMap;
import net.telretec.ui.manager.ManagerActivity;
import net.telretec.ui.view.badge.BadgeView;

public class DownloadBadgeView extends RelativeLayout{
    @Bind(R.id.btn_download)
    public ImageView mBtnDownload;

    /**
     * Stays null until the first setBadgeNumber call, which creates it.
     */
    public BadgeView mBadgeView;

    public DownloadBadgeView(Context context) {
        super(context);
    }

    public DownloadBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownloadBadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens only after inflation, when the child button exists. The badge built
        // below needs that button.
        ButterKnife.bind(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole layout is clickable, not just the button, and it opens ManagerActivity
                // with a push-in transition.
                UrlMap.startActivityWithUrl(ManagerActivity.class, TransactionUtil.Transaction.PUSH_IN);
            }
        });
        // The badge starts from the current downloading count in the database.
        setBadgeNumber(DBManager.getInstance().getDownloadingCount());
    }

    public void setBadgeNumber(int num) {
        LogUtil.d("setBadgeNumber"+ num);
        // The badge is built once and reused, so later calls only change its text and visibility.
        if(mBadgeView == null){
            mBadgeView = new BadgeView(getContext(), mBtnDownload);
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }


        // For example, 3 sets the text "3" and shows the badge, while 0 sets "0" and hides it.
        mBadgeView.setText(num+"");
        if(num == 0){
            mBadgeView.hide();
        }else {
            mBadgeView.show();
        }
    }

    /**
     * Only the image changes; the badge keeps its count and visibility.
     */
    public void setIcon(int resId){
        mBtnDownload.setImageResource(resId);
    }
}
