/*
 * Lists coupon entries as CouponItemDetailView rows and wires up to three click handlers on each
 * row. The coupon button reports the row index to the GetGiftClickListener unless the entry's
 * used-key count equals its key count. The redeem button is wired only when the entry has a redeem
 * link, and it opens that link with an ACTION_VIEW intent. Icon and image clicks report the
 * entry's app id to OnHeaderClick. Each handler finds its entry through the clicked view's id,
 * which onBindViewHolder sets to the bound index.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.CouponDetailModel;
import net.telretec.views.view_parts.CouponItemDetailView;

public class CouponDetailRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CouponDetailModel.DataBean> dataList = new ArrayList<>();
    private GetGiftClickListener mGetGiftClickListener;
    private Context mContext;
    private OnHeaderClick onHeaderClick;

    public CouponDetailRvAdapter(Context context) {
        mContext = context;
    }

    public void addOnGetGiftClickListener(GetGiftClickListener listener) {
        mGetGiftClickListener = listener;
    }

    public void addOnHeaderClick(CouponDetailRvAdapter.OnHeaderClick onHeaderClick) {
        this.onHeaderClick = onHeaderClick;
    }

    /**
     * Returns null for an index at or past the size, while a negative index still throws from
     * List.get.
     */
    public CouponDetailModel.DataBean getItem(int i) {
        if (i < dataList.size())
            return dataList.get(i);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        ((CouponDetailHolder) holder).mCouponItemDetailView.setItemButtonId(i);
        ((CouponDetailHolder) holder).mCouponItemDetailView.setId(i);
        if (i < dataList.size()) {
            if (dataList.get(i) != null) {
                ((CouponDetailHolder) holder).mCouponItemDetailView.updateView(dataList.get(i));
                ((CouponDetailHolder) holder).mCouponItemDetailView.addCouponButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // no gift once all keys are used
                        if (mGetGiftClickListener == null || dataList.get(view.getId()).getKeys_num().equals(
                                dataList.get(view.getId()).getKeys_used())) {
                        } else {
                            mGetGiftClickListener.onCLick(view.getId());
                        }
                    }
                });
                // The redeem button is given its id and listener only when the entry has a
                // non-empty redeem link.
                if (!TextUtils.isEmpty(dataList.get(i).getRedeem_link())) {
                    ((CouponDetailHolder) holder).mCouponItemDetailView.setRedeemButtonId(i);
                    ((CouponDetailHolder) holder).mCouponItemDetailView.addRedeemButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The link is read again at click time from the entry at the button's
                            // id, and Uri.parse turns it into the intent's data.
                            intent.setData(Uri.parse(dataList.get(view.getId()).getRedeem_link()));
                            mContext.startActivity(intent);
                        }
                    });
                }
                // The card key is pushed to the view only when it is non-empty.
                if(!TextUtils.isEmpty(dataList.get(i).getCard_key())){
                    ((CouponDetailHolder) holder).mCouponItemDetailView.setCardKey(dataList.get(i).getCard_key());
                }
            }
        }

        ((CouponDetailHolder) holder).mCouponItemDetailView.setOnIconAndImageClickListener(new CouponItemDetailView.OnHeaderClickListener() {
            @Override
            public void onClick(View view) {
                if (onHeaderClick != null)
                    onHeaderClick.onCLick(dataList.get(view.getId()).getApp_id());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CouponItemDetailView itemDetailView = new CouponItemDetailView(mContext);
        return new CouponDetailHolder(itemDetailView);
    }

    /**
     * Replaces all entries and rebinds. data must be non-null, since addAll throws on null.
     */
    public void setData(List<CouponDetailModel.DataBean> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public interface GetGiftClickListener {
        void onCLick(int i);
    }

    public interface OnHeaderClick {
        /**
         * The app id passed here may be null.
         */
        void onCLick(@Nullable String str);
    }

    private class CouponDetailHolder extends RecyclerView.ViewHolder {
        CouponItemDetailView mCouponItemDetailView;

        public CouponDetailHolder(View view) {
            super(view);
            mCouponItemDetailView = (CouponItemDetailView) view;
        }
    }
}
