package net.telretec.activities.coupon_activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.activities.accountv2.CompatActivity;
import net.telretec.database.CouponDBHelper;
import net.telretec.model.CouponDetailModel;
import net.telretec.model.SingleCardModel;
import net.telretec.model.UserCouponModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.views.dialogs.CouponDialog;
import net.telretec.views.view_parts.CouponItemBriefView;
import net.telretec.views.view_parts.CouponItemDetailView;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.web_service.HttpMethods;

/**
 * The signed-in user's coupons, page by page from card_list.php. A card opens its detail with the
 * key (tap to copy), a gift card image to share and a delete button (card_del.php). The loaded
 * coupons are kept in CouponDBHelper, so the app's coupon page knows which keys the user holds.
 */
public class UsersCouponActivity extends CompatActivity {

    private ToolbarView toolbarView;
    private TextView hintText;
    private RecyclerView recyclerView;
    private CouponBriefAdapter adapter;
    private CouponDialog couponDialog;
    private Dialog detailDialog;
    private CouponDBHelper couponDBHelper;

    /**
     * Holds every loaded page in server order. The adapter reads this list directly, so each
     * change to it is followed by notifyDataSetChanged.
     */
    private final List<CouponDetailModel.DataBean> coupons = new ArrayList<>();
    /**
     * The last page that answered. 0 means none yet, which keeps the scroll listener from asking
     * for more while the first load is still running.
     */
    private int page = 0;
    /**
     * True from a request until its onComplete or onError, so a burst of scroll events asks for
     * only one page at a time.
     */
    private boolean isLoading = false;
    /**
     * Set by the first empty or missing page. After that, scrolling asks for nothing more until
     * the activity is created again.
     */
    private boolean noMore = false;

    private String uid;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(Constant.NIGHT_MODE ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        couponDBHelper = new CouponDBHelper(this);
        initViews();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // When signed out the hint stays and no request is made, so uid and token stay null.
        if (mAuth.getCurrentUser() == null) {
            hintText.setText(getString(R.string.need_login_to_continue));
            return;
        }
        uid = mAuth.getUid();
        // The token is the MD5 of the uid with a fixed suffix. It goes with the uid on every
        // card_list and card_del call.
        token = StringUtil.md5(uid + "YOUR_TOKEN_SALT");
        loadPage(1);
    }

    private void initViews() {
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        if (Constant.NIGHT_MODE) {
            mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground_night));
        }

        toolbarView = new ToolbarView(this);
        toolbarView.build(toolbarView.TYPE_SIMPLE);
        toolbarView.setToolbarTitle(getString(R.string.my_coupons));
        toolbarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayout.addView(toolbarView);

        int margin = DpiUtil.dp2px(this, 16);
        hintText = new TextView(this);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(margin, margin, margin, margin);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (Constant.NIGHT_MODE) {
            hintText.setTextColor(Color.WHITE);
        }
        hintText.setText(getString(R.string.loading));
        mLayout.addView(hintText);

        adapter = new CouponBriefAdapter();
        recyclerView = new RecyclerView(this);
        // Height 0 with weight 1 lets the list fill what is left under the toolbar and the hint.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The next page is asked for once the list is scrolled to its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1) && !isLoading && !noMore && page > 0) {
                    loadPage(page + 1);
                }
            }
        });
        mLayout.addView(recyclerView);

        couponDialog = new CouponDialog(this);
        couponDialog.createDialog();
        // The key is already in the user's coupons, so the hint to look for it there is left out.
        couponDialog.hideCheckCouponHint();
        add(couponDialog);

        setContentView(mLayout);
    }

    private void loadPage(final int p) {
        isLoading = true;
        HttpMethods.getUserInstance().getUserCoupons(new Observer<UserCouponModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(UserCouponModel model) {
                List<CouponDetailModel.DataBean> list = model.getData();
                // Page 1 replaces everything, both in memory and in CouponDBHelper, so a reload
                // never keeps keys from an earlier list.
                if (p == 1) {
                    coupons.clear();
                    couponDBHelper.deleteAll();
                }
                // The page is stored before the empty check, so an empty page still counts as the
                // last one loaded.
                page = p;
                if (list == null || list.isEmpty()) {
                    noMore = true;
                } else {
                    coupons.addAll(list);
                    for (CouponDetailModel.DataBean bean : list) {
                        couponDBHelper.insert(bean);
                    }
                }
                adapter.notifyDataSetChanged();
                updateHint();
            }

            @Override
            public void onError(Throwable e) {
                // isLoading is cleared here as well; otherwise one failed page would stop all
                // further paging.
                e.printStackTrace();
                isLoading = false;
                // With nothing on screen the error replaces the hint. With cards already shown
                // only a toast appears, and the list stays.
                if (coupons.isEmpty()) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(getString(R.string.error));
                } else {
                    Toast.makeText(UsersCouponActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                isLoading = false;
            }
        }, uid, token, p);
    }

    private void updateHint() {
        if (coupons.isEmpty()) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(getString(R.string.no_result));
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * The whole card in a dialog: key button (copy), redeem link, gift card image and the share
     * and delete buttons.
     */
    private void showCouponDetail(final CouponDetailModel.DataBean bean) {
        final CouponItemDetailView detailView = new CouponItemDetailView(this);
        detailView.updateView(bean, true);
        // Only a non-empty key is handed to the view.
        if (!TextUtils.isEmpty(bean.getCard_key())) {
            detailView.setCardKey(bean.getCard_key());
        }
        detailView.addCouponButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is shown in the shared CouponDialog, where it can be copied.
                couponDialog.show();
                couponDialog.setCouponText(bean.getCard_key());
            }
        });
        // Without a redeem link no listener is attached to the redeem button.
        if (!TextUtils.isEmpty(bean.getRedeem_link())) {
            detailView.addRedeemButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getRedeem_link())));
                }
            });
        }

        detailView.addGiftCardShareImage();
        detailView.mGiftCardShareView.updateView(bean.getName(), bean.getIcon(), bean.getDetail());
        detailView.addOnCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGiftCard(detailView);
            }
        });
        detailView.addSocialButton();
        detailView.addShareListener(new CouponItemDetailView.ShareListener() {
            @Override
            public void onShareClick() {
                shareGiftCard(detailView);
            }
        });
        detailView.addDeleteListener(new CouponItemDetailView.DeleteListener() {
            @Override
            public void onDeleteClick() {
                // The detail dialog closes at once. The list itself changes only when card_del
                // answers with success.
                detailDialog.dismiss();
                deleteCoupon(bean);
            }
        });

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(detailView);
        // Only one detail dialog is open at a time. An earlier one is closed before the field is
        // replaced.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
        detailDialog = new Dialog(this);
        // The window background is made transparent so only the detail view's own shape shows.
        if (detailDialog.getWindow() != null) {
            detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        detailDialog.setContentView(scrollView);
        add(detailDialog);
        detailDialog.show();
    }

    /**
     * Shares the gift card, drawn to a PNG by GiftCardShareView, through the app's FileProvider.
     */
    private void shareGiftCard(CouponItemDetailView detailView) {
        File file = new File(detailView.mGiftCardShareView.outputViewImage());
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared as the package name plus ".share".
        // getUriForFile throws if none matches or the file lies outside its paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".share", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI without any storage permission
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void deleteCoupon(final CouponDetailModel.DataBean bean) {
        HttpMethods.getUserInstance().deleteSingle(new Observer<SingleCardModel>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(SingleCardModel model) {
                // A missing status or any code other than 200 counts as failure, and both the list
                // and the database are left as they were.
                if (model.getStatus() == null || model.getStatus().getCode() != 200) {
                    Toast.makeText(UsersCouponActivity.this, getString(R.string.deleteError), Toast.LENGTH_SHORT).show();
                    return;
                }
                // bean was taken from coupons when its detail was opened.
                coupons.remove(bean);
                // The helper has no delete of one card: the kept coupons are written anew.
                couponDBHelper.deleteAll();
                for (CouponDetailModel.DataBean coupon : coupons) {
                    couponDBHelper.insert(coupon);
                }
                adapter.notifyDataSetChanged();
                updateHint();
                Toast.makeText(UsersCouponActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(UsersCouponActivity.this, getString(R.string.deleteError), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        }, uid, token, bean.getKey_id());
    }

    private class CouponBriefAdapter extends RecyclerView.Adapter<CouponBriefHolder> {

        @Override
        public CouponBriefHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CouponBriefHolder(new CouponItemBriefView(UsersCouponActivity.this));
        }

        @Override
        public void onBindViewHolder(final CouponBriefHolder holder, int i) {
            holder.briefView.updateView(coupons.get(i));
            holder.briefView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because the bound index i can be out of
                    // date after the list changes.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        showCouponDetail(coupons.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }
    }

    private static class CouponBriefHolder extends RecyclerView.ViewHolder {
        CouponItemBriefView briefView;

        CouponBriefHolder(View view) {
            super(view);
            // onCreateViewHolder only ever passes a CouponItemBriefView, so this cast holds.
            briefView = (CouponItemBriefView) view;
        }
    }
}
