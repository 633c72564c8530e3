/*
 * Shows a full-screen launch ad: an image loaded only from Glide's cache, with a countdown skip
 * button in the top end corner. The ad is left when the timer finishes, when the skip button is
 * tapped, or when the image is tapped, which also opens clickLink in an external viewer; each path
 * records a timestamp under LAUNCH_AD_LAST_WATCH. Back presses are swallowed until canGoback is
 * set, and once it is set a back press replaces this fragment with a HomeFragment from
 * net.telretec.fragments. The window is made fullscreen on create, and the timer is cancelled when
 * the view is destroyed.
 */
package net.telretec.fragments_main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.fragments.HomeFragment;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.TimeUtil;
import net.telretec.util.UrlUtil;
import net.telretec.util.preference.SharedUtil;

public class HomepageADFragment extends SupportFragment {

    private RelativeLayout mLayout;

    private TextView mTextView;

    private ImageView mImageView;

    private CountDownTimer mCountDownTimer;

    private String link;
    private String clickLink;

    private String path;

    /**
     * Gate for onBackPressedSupport; each exit path sets it before calling the activity's
     * onBackPressed so that call is honoured.
     */
    private boolean canGoback = false;

    /**
     * Countdown length in milliseconds as used by the timer; newInstance overwrites it from
     * seconds.
     */
    private int showTime = 5;

    public static HomepageADFragment newInstance(String link, int time, String clickLink) {
        HomepageADFragment mFragment = new HomepageADFragment();
        mFragment.link = link;
        // Seconds become milliseconds, so a time of 3 gives a 3000 ms countdown.
        mFragment.showTime = time * 1000;
        mFragment.clickLink = clickLink;
        Log.e("HomepageADFragment", "time" + time);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Makes the shared activity window fullscreen for the ad.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole screen is built in code: the image fills the RelativeLayout and the skip text
        // is added after it so it draws on top.
        mLayout = new RelativeLayout(getContext());

        mTextView = new TextView(getContext());
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setBackgroundColor(Color.WHITE);
        mTextView.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.home_ad_button_color), getContext()));
        mTextView.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 10));
        layoutParams.topMargin = DpiUtil.dp2px(getContext(), 10);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        mTextView.setLayoutParams(layoutParams);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the gate before the back press so onBackPressedSupport swaps to the home
                // screen; the timer is cancelled so onFinish does not navigate a second time.
                canGoback = true;
                // Stores the current timestamp under LAUNCH_AD_LAST_WATCH; the timer and image-tap
                // paths store the same key.
                SharedUtil.putInt(AppApplication.getContext(), "LAUNCH_AD_LAST_WATCH", TimeUtil.getTimeStamp());
                _mActivity.onBackPressed();
                mCountDownTimer.cancel();
            }
        });

        // Ticks every second for showTime milliseconds, then leaves the ad on its own.
        mCountDownTimer = new CountDownTimer(showTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2400 ms left shows "2 Skip AD".
                mTextView.setText((int) (millisUntilFinished / 1000) + " Skip AD");
            }

            @Override
            public void onFinish() {
                // The timer path matches the skip button: set the gate, record the time, then go
                // back.
                canGoback = true;
                SharedUtil.putInt(AppApplication.getContext(), "LAUNCH_AD_LAST_WATCH", TimeUtil.getTimeStamp());
                _mActivity.onBackPressed();
            }
        };

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        // Tapping the ad opens clickLink, then replaces this fragment directly without going
        // through the back handler.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canGoback = true;
                mCountDownTimer.cancel();
                SharedUtil.putInt(AppApplication.getContext(), "LAUNCH_AD_LAST_WATCH", TimeUtil.getTimeStamp());
                // clickLink is parsed as is and handed to whatever activity handles ACTION_VIEW
                // for that URI.
                Uri uri = Uri.parse(clickLink);
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // started from the application context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.getContext().startActivity(intent);
                startWithPop(HomeFragment.newInstance());
            }
        });

        tryToLoadImage();

        mLayout.addView(mImageView);
        mLayout.addView(mTextView);

        mCountDownTimer.start();

        return mLayout;

    }

    /**
     * Loads the ad image with Glide when the fragment still has a context; with no context nothing
     * loads and only the timer or skip button leaves the screen.
     */
    private void tryToLoadImage() {

        if (getContext() != null) {
            // onlyRetrieveFromCache(true) means nothing is fetched from the network: an image not
            // already in Glide's cache fails the load.
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(link))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .onlyRetrieveFromCache(true)
                    )
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load calls the activity's back handling; returning false
                            // lets Glide go on with its own failure handling on the target.
                            _mActivity.onBackPressed();
                            Log.e("HomepageAD", "Failed");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false below also lets Glide set the drawable on mImageView
                            // through its target.
                            mImageView.setImageDrawable(resource);
                            Log.e("HomepageAD", "Success");
                            return false;
                        }
                    })
                    .into(mImageView);

        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onFinish from calling onBackPressed after the view is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Every back press is consumed; before an exit path sets the gate, the press is ignored,
        // and afterwards it swaps this fragment for the home screen.
        if (canGoback) {
            startWithPop(HomeFragment.newInstance());
            return true;
        } else {
            return true;
        }

    }
}
