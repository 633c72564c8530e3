package net.telretec.activities.coupon_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.R;
import net.telretec.activities.accountv2.CompatActivity;
import net.telretec.database.CouponDBHelper;
import net.telretec.model.CouponDetailModel;
import net.telretec.model.SingleCardModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.views.adapter.CouponDetailRvAdapter;
import net.telretec.views.dialogs.CouponDialog;
import net.telretec.views.view_parts.CouponDetailHeaderView;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.web_service.HttpMethods;

/**
 * The coupons (gift cards) of one app. Extras: "APP_ID" and "APP_NAME" (may be missing). A signed
 * in user gets a key of a card with its get-gift button; the key is kept in CouponDBHelper, so
 * the card shows it from then on instead of asking again.
 */
public class AppCouponsActivity extends CompatActivity {

    private ToolbarView toolbarView;
    private CouponDetailHeaderView headerView;
    private TextView hintText;
    private RecyclerView recyclerView;
    private CouponDetailRvAdapter adapter;
    private CouponDialog couponDialog;
    private CouponDBHelper couponDBHelper;

    private String appId;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate so the window uses the night or day theme.
        setTheme(Constant.NIGHT_MODE ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Either extra may be null. The title then falls back to the get-gift text.
        appId = getIntent().getStringExtra("APP_ID");
        appName = getIntent().getStringExtra("APP_NAME");
        couponDBHelper = new CouponDBHelper(this);

        initViews();
        loadCoupons();
    }

    private void initViews() {
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        if (Constant.NIGHT_MODE) {
            mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground_night));
        }

        toolbarView = new ToolbarView(this);
        toolbarView.build(toolbarView.TYPE_SIMPLE);
        toolbarView.setToolbarTitle(!TextUtils.isEmpty(appName) ? appName : getString(R.string.get_gift));
        toolbarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayout.addView(toolbarView);

        NestedScrollView scrollView = new NestedScrollView(this);
        // A height of 0 with weight 1 lets the scroll area fill everything below the toolbar.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        mLayout.addView(scrollView);

        headerView = new CouponDetailHeaderView(this);
        // Hidden until coupons arrive; it stays hidden when the list is empty or the request
        // fails.
        headerView.setVisibility(View.GONE);
        content.addView(headerView);

        int margin = DpiUtil.dp2px(this, 16);
        hintText = new TextView(this);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(margin, margin, margin, margin);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (Constant.NIGHT_MODE) {
            hintText.setTextColor(Color.WHITE);
        }
        // This one view shows the loading, empty and error states in turn.
        hintText.setText(getString(R.string.loading));
        content.addView(hintText);

        adapter = new CouponDetailRvAdapter(this);
        adapter.addOnGetGiftClickListener(new CouponDetailRvAdapter.GetGiftClickListener() {
            @Override
            public void onCLick(int i) {
                getGift(i);
            }
        });
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The page scrolls as a whole, header and cards together.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        content.addView(recyclerView);

        couponDialog = new CouponDialog(this);
        couponDialog.createDialog();
        // Handed to add() so it is dismissed when the screen is destroyed.
        add(couponDialog);

        // Set last, once the whole view tree is built in code; no layout resource is used.
        setContentView(mLayout);
    }

    private void loadCoupons() {
        HttpMethods.getUserInstance().getCouponDetail(new Observer<CouponDetailModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(CouponDetailModel model) {
                List<CouponDetailModel.DataBean> coupons = model.getData();
                if (coupons == null || coupons.isEmpty()) {
                    hintText.setText(getString(R.string.no_result));
                    return;
                }
                // Keys the user already got for these cards, from earlier visits.
                for (CouponDetailModel.DataBean bean : coupons) {
                    // A locally kept key replaces whatever the server sent for that card id.
                    CouponDetailModel.DataBean saved = couponDBHelper.findCardByCardId(bean.getCard_id());
                    if (saved != null) {
                        bean.setKey_id(saved.getKey_id());
                        bean.setCard_key(saved.getCard_key());
                    }
                }
                hintText.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                // The header always takes the image and icon of the first coupon.
                headerView.updateView(coupons.get(0).getImage(), coupons.get(0).getIcon());
                adapter.setData(coupons);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hintText.setText(getString(R.string.error));
            }

            @Override
            public void onComplete() {

            }
        }, appId);
    }

    /**
     * Shows the key of card i in the coupon dialog: the one the user already holds, or a new one
     * from card_get.php, which is then kept in CouponDBHelper.
     */
    private void getGift(final int i) {
        final CouponDetailModel.DataBean bean = adapter.getItem(i);
        // A null item makes the tap do nothing.
        if (bean == null) {
            return;
        }
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The sign-in check runs before the dialog opens, so a signed-out user sees only the
        // toast.
        if (mAuth.getCurrentUser() == null) {
            Toast.makeText(this, getString(R.string.need_login_to_continue), Toast.LENGTH_SHORT).show();
            return;
        }

        couponDialog.show();
        // A key already held is shown without any request.
        if (!TextUtils.isEmpty(bean.getCard_key())) {
            couponDialog.setCouponText(bean.getCard_key());
            return;
        }

        // Not null here, because a current user was checked above.
        String uid = mAuth.getUid();
        // The token is the MD5 of the uid with a fixed suffix appended; changing the suffix
        // changes every token sent.
        String token = StringUtil.md5(uid + "YOUR_TOKEN_SALT");
        HttpMethods.getUserInstance().getSingleCard(new Observer<SingleCardModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(SingleCardModel model) {
                CouponDetailModel.DataBean card = model.getData();
                if (card == null || TextUtils.isEmpty(card.getCard_key())) {
                    // Nothing is stored when no key comes back, so the next tap asks again.
                    couponDialog.setCouponText(null);
                    return;
                }
                bean.setKey_id(card.getKey_id());
                bean.setCard_key(card.getCard_key());
                // The key is saved before the dialog and the row show it, so it survives a later
                // visit.
                couponDBHelper.insert(bean);
                couponDialog.setCouponText(card.getCard_key());
                // Redraws only card i, so it shows its key from now on.
                adapter.notifyItemChanged(i);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                couponDialog.setCouponText(null);
            }

            @Override
            public void onComplete() {

            }
        }, uid, token, bean.getCard_id());
    }
}
