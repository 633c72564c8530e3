/*
 * Creates a banner ad view from the ad hub once, when the holder is built, and places it in the
 * row's container. update() does nothing, so a recycled row keeps the ad it already loaded.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.view.UnitedBannerAdView;
import net.telretec.model.ForumPost;

public class ForumBannerAdViewHolder extends RecyclerView.ViewHolder {

    public ForumBannerAdViewHolder(View itemView) {
        super(itemView);
        LinearLayout container = itemView.findViewById(R.id.layout_item_forum_banner_container);
        UnitedBannerAdView unitedBannerAdView = UnitedAdHub.getInstance().createBannerAd(itemView.getContext());
        container.addView(unitedBannerAdView);
        // On a failed load the banner view is removed, leaving the container empty; success needs
        // no action because the view is already attached.
        unitedBannerAdView.load(new UnitedAdLoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(Throwable throwable) {
                container.removeView(unitedBannerAdView);
            }
        });
    }

    public static ForumBannerAdViewHolder create(ViewGroup parent) {
        return new ForumBannerAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_banner, parent, false));
    }

    public void update(ForumPost item) {

    }
}
