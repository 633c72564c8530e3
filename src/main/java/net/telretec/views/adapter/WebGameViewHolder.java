/*
 * Binds one web-game row of a RecyclerView. The constructor caches the title and icon views once.
 * Each time a row is bound, update fills them from a WebGameResponse and installs a click
 * listener. Clicking a row launches WebGameActivity with the game's URL and name, but only when
 * the Auth check passes.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.activities.WebGameActivity;
import net.telretec.auth.Auth;
import net.telretec.model.WebGameResponse;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

class WebGameViewHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;
    private ImageView iconImageView;

    WebGameViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.text_item_webgame_title);
        iconImageView = itemView.findViewById(R.id.image_item_webgame_icon);
    }

    void update(Context context, WebGameResponse item) {
        titleTextView.setText(StringUtil.NAIfBlank(item.getName()));
        // The icon is center-cropped first and then given 8 dp rounded corners on the top edge
        // only, so the rounding applies to the already-cropped bitmap.
        Glide.with(context).load(UrlUtil.getGlideUrl(item.getIcon())).apply(new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCornersTransformation(context, DpiUtil.dp2px(context,
                        8), 0, RoundedCornersTransformation.CornerType.TOP))).into(iconImageView);
        // A fresh listener replaces the previous one on every bind, so a recycled row always
        // launches the item it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Auth.getInstance().isSignedInElse(itemView.getContext())) {
                    Intent intent = new Intent(context, WebGameActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("name", item.getName());
                    intent.putExtra("shiningStarsSdk", true);
                    // NEW_DOCUMENT needs API 21 or later. Together with MULTIPLE_TASK, each launch
                    // may open its own task instead of reusing an existing one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }
}
