package net.telretec.views.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.event.OnVoteEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Row of the external ranking: the rank and a vote button. ExternalRanking carries no fields, so
 * the rank is the row's place in the list.
 */
class ExternalRankingViewHolder extends RecyclerView.ViewHolder {

    private TextView rankTextView;
    private TextView voteTextView;

    ExternalRankingViewHolder(View itemView) {
        super(itemView);
        rankTextView = itemView.findViewById(R.id.text_item_external_ranking_rank);
        voteTextView = itemView.findViewById(R.id.text_item_external_ranking_vote);
    }

    /**
     * The vote button works only while the user has votes left; each vote is posted as an
     * OnVoteEvent, whose subscriber lowers the count and rebinds the rows.
     */
    void update(int position, int left) {
        // Ranks start at 1, e.g. the row at position 0 shows "1".
        rankTextView.setText(String.valueOf(position + 1));
        // A disabled view drops clicks, so no OnVoteEvent is posted once left is 0 or below.
        voteTextView.setEnabled(left > 0);
        // The event carries no row, so every row's button posts the same event.
        voteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnVoteEvent());
            }
        });
    }
}
