/*
 * Shows a list of payment methods fetched through ApiV2 and tracks which row is focused,
 * highlighting it and reporting the choice to a PaymentListCallback. A caller starts with load(),
 * which stores the callback and passes this adapter as both the response and the error listener.
 * onResponse swaps in the new list on the UI thread, focuses the row marked selected (or row 0),
 * then reports success. Focus changes, whether from that load or from a row tap in getView, all go
 * through setFocus, which redraws the rows and hands the chosen item to the callback.
 */
package com.cytevia.cttapi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cytevia.cttapi.ApiV2;
import com.cytevia.cttapi.OnErrorListener;
import com.cytevia.cttapi.OnResponseListener;
import com.cytevia.cttapi.R;
import com.cytevia.cttapi.fragment.PaymentMethodListFragment.PaymentListCallback;
import com.cytevia.cttapi.response.PaymentMethod;

import java.util.List;
import java.util.Stack;

public class PaymentMethodListAdapter extends BaseAdapter implements OnErrorListener, OnResponseListener<List<PaymentMethod>> {
    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty list so getCount returns 0 before the first response, and is later
     * replaced by the response list itself.
     */
    private List<PaymentMethod> paymentMethodList = new Stack<>();
    /**
     * Matches no position, so no row is highlighted before the first load and the first setFocus
     * with any real index always goes through.
     */
    private int focus = Integer.MIN_VALUE;
    private Activity ownerActivity;
    private PaymentListCallback paymentListCallback;

    public PaymentMethodListAdapter(Activity ownerActivity) {
        this.ownerActivity = ownerActivity;
        layoutInflater = LayoutInflater.from(ownerActivity);
    }

    /**
     * Ignores repeated focus on the same row, so the callback fires only when the focused index
     * actually changes; newFocus must be a valid index because getItem is called with it.
     */
    private void setFocus(int newFocus) {
        if (focus == newFocus) {
            return;
        }
        focus = newFocus;
        notifyDataSetChanged();
        if (paymentListCallback != null) {
            paymentListCallback.onPaymentMethodSelected(getItem(newFocus));
        }
    }

    @Override
    public int getCount() {
        return paymentMethodList.size();
    }

    @Override
    public PaymentMethod getItem(int position) {
        return paymentMethodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PaymentListCallback getPaymentListCallback() {
        return paymentListCallback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PaymentMethod item = getItem(position);
        ViewHolder holder;
        // A new row gets a ViewHolder, which stores itself as the view's tag; a recycled row reads
        // that tag back instead of looking up its child views again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_payment_method, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Platform-coin methods use a bundled drawable, which also clears the holder's remembered
        // URL; other methods show the item's own icon.
        if (item.isPlatformCoin()) {
            holder.setImageResource(R.drawable.mch_ico_80_ptb);
        } else {
            holder.setImageResource(item.getIcon());
        }
        // The listener is set on every bind because a recycled view may now stand for a different
        // position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocus(position);
            }
        });
        holder.setHighLight(focus == position);
        return convertView;
    }

    public void load(boolean useCache, PaymentListCallback paymentListCallback) {
        setPaymentListCallback(paymentListCallback);
        // The adapter serves as both listeners, so the result comes back through onResponse or
        // onError below.
        ApiV2.get_instance().getPaymentMethodList(useCache, this, this);
    }

    @Override
    public void onError(int errorCode, String message) {
        if (paymentListCallback != null) {
            paymentListCallback.onPaymentMethodListLoadFailed(message);
        }
    }

    @Override
    public void onResponse(final List<PaymentMethod> response) {
        // The list swap and notifyDataSetChanged run on the UI thread, since the ListView reads
        // this adapter from there.
        ownerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paymentMethodList = response;
                // Falls back to row 0 when no method is marked selected. With an empty response
                // no row is focused, since getItem(0) would throw.
                int newFocus = 0;
                // For example, if only index 2 is marked selected, newFocus becomes 2; with none
                // marked it stays 0.
                for (int index = 0; index < response.size(); index++) {
                    if (response.get(index).isSelected()) {
                        newFocus = index;
                        break;
                    }
                }
                if (!response.isEmpty()) {
                    setFocus(newFocus);
                }
                // Still needed after setFocus, because setFocus returns early when the index is
                // unchanged and is skipped for an empty list, yet the new rows must be drawn.
                notifyDataSetChanged();
                if (paymentListCallback != null) {
                    paymentListCallback.onPaymentMethodListLoadSuccess();
                }
            }
        });

    }

    public void setPaymentListCallback(PaymentListCallback paymentListCallback) {
        this.paymentListCallback = paymentListCallback;
    }

    class ViewHolder {
        View rootView;
        ImageView iconImageView;
        /**
         * Remembers the URL last passed to Glide, so rebinding the same URL skips a reload.
         */
        private String lastUrl;
        /**
         * Holds only the focus background view; setHighLight shows or hides each view it contains.
         */
        private Stack<View> focusViews;

        ViewHolder(View view) {
            rootView = view.findViewById(R.id.item_payment_method_root);
            iconImageView = (ImageView) view.findViewById(R.id.item_payment_method_icon_image);
            focusViews = new Stack<>();
            focusViews.push(view.findViewById(R.id.item_payment_method_focus_bg));
            view.setTag(this);
        }

        void setHighLight(boolean highLight) {
            int v = highLight ? View.VISIBLE : View.GONE;
            for (View view : focusViews) {
                view.setVisibility(v);
            }
        }

        void setImageResource(int resourceID) {
            lastUrl = null;
            iconImageView.setImageResource(resourceID);
        }

        void setImageResource(String newUrl) {
            // A null URL is never skipped here, so it always goes to Glide.
            if (newUrl != null && newUrl.equals(lastUrl)) {
                return;
            }
            lastUrl = newUrl;
            Glide.with(ownerActivity).load(newUrl).apply(new RequestOptions().placeholder(R.drawable.icon_spinner_listview_background)).into(iconImageView);
        }
    }
}
