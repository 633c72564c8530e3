/*
 * Home list header with three buttons that open CategoryActivity at the "top" list for apps, games
 * or mods. Unlike the other home items it extends LinearLayout directly and binds its own click
 * handlers in onFinishInflate. It takes no data.
 */
package net.telretec.ui.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import net.telretec.R;
import net.telretec.system.UrlMap;
import net.telretec.ui.category.CategoryActivity;

public class ItemHomeViewHeader extends LinearLayout {
    public ItemHomeViewHeader(Context context) {
        super(context);
    }

    public ItemHomeViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHomeViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemHomeViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, after the children are inflated, lets the three button ids be found.
        ButterKnife.bind(this);
    }

    /**
     * Category and "top" strings are passed to UrlMap.getUrlAppList to build the target URL.
     */
    @OnClick({R.id.tv_app})
    public void openTVApp(){
        UrlMap.startActivityWithUrl(UrlMap.getUrlAppList("app", "top"), CategoryActivity.class);
    }

    @OnClick({R.id.tv_game})
    public void openTVGame(){
        UrlMap.startActivityWithUrl(UrlMap.getUrlAppList("game", "top"), CategoryActivity.class);
    }

    @OnClick({R.id.tv_mod})
    public void openModApp(){
        UrlMap.startActivityWithUrl(UrlMap.getUrlAppList("mod", "top"), CategoryActivity.class);
    }
}
