/*
 * Full-screen image viewer that hides the navigation bar, sets the fullscreen window flag and
 * inflates the pager layout. It then parses imagesStr as a JSON string array, hands it to
 * AppImagePagerAdapter and opens the page at index. Both fields carry ParseData keys that name the
 * values they are filled from.
 */
package net.telretec.ui.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.core.utils.JsonUtil;

import net.telretec.R;
import net.telretec.base.BaseActivity;
import net.telretec.base.annotation.ParseData;

public class AppImageActivity extends BaseActivity {


    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    private AppImagePagerAdapter mAdapter;

    @ParseData(key = "KEY_APP_IMAGE")
    private String imagesStr;
    @ParseData(key = "KEY_APP_IMAGE_INDEX")
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_app_image);
        // Binding must follow setContentView so that view_pager exists to be found.
        ButterKnife.bind(this);

        String[] images = JsonUtil.buildInGson().fromJson(imagesStr, String[].class);
        mAdapter = new AppImagePagerAdapter(this, images);
        mViewPager.setAdapter(mAdapter);
        // Selects the requested screenshot; index counts from zero into the parsed array.
        mViewPager.setCurrentItem(index);

    }
}
