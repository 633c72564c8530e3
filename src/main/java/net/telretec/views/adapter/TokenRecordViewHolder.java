/*
 * Shows one balance change in a row: its reason string resource, its signed amount, and its time
 * as text from the adapter's shared formatter.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telretec.R;
import net.telretec.model.UserBalanceChangeLogResponse;
import net.telretec.util.StringUtil;

class TokenRecordViewHolder extends RecyclerView.ViewHolder {

    private TextView reasonTextView;
    private TextView valueTextView;
    private TextView dateTextView;

    TokenRecordViewHolder(View itemView) {
        super(itemView);
        reasonTextView = itemView.findViewById(R.id.text_item_token_record_reason);
        valueTextView = itemView.findViewById(R.id.text_item_token_record_value);
        dateTextView = itemView.findViewById(R.id.text_item_token_record_date);
    }

    void update(Context context, UserBalanceChangeLogResponse balanceChange, SimpleDateFormat simpleDateFormat) {
        // getReasonStringRes supplies a resource id, so the text comes from the app's string
        // resources.
        reasonTextView.setText(balanceChange.getReasonStringRes());
        valueTextView.setText(StringUtil.toSignedString(balanceChange.getAmount()));
        // The time is taken as seconds and multiplied by 1000 to give the milliseconds Date
        // expects. For example, 1 becomes 1000 ms after the epoch; the long literal keeps the
        // product in long arithmetic.
        dateTextView.setText(simpleDateFormat.format(new Date(balanceChange.getTime() * 1000L)));
    }
}
