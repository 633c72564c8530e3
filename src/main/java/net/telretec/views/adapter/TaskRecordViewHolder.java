/*
 * Binds one task entry to a RecyclerView row. update copies name, description, reward and done
 * state from a TaskConfigResponse into the row's views, loads the icon through Glide, and stores
 * the task's config id. onClick later switches on that stored id when the goto button is tapped,
 * so update must run before a tap can be handled. Depending on the id, a tap either opens a view
 * intent for a fixed URI or posts an OnViewPressed event on the default EventBus.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.model.TaskConfigResponse;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

class TaskRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Config id of the task last bound by update. onClick reads it to choose an action, and it is
     * replaced each time the holder is rebound.
     */
    private String id;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView rewardTextView;
    private TextView gotoTextView;
    private TextView claimedTextView;
    private ImageView iconImageView;

    TaskRecordViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.text_item_task_name);
        descriptionTextView = itemView.findViewById(R.id.text_item_task_description);
        rewardTextView = itemView.findViewById(R.id.text_item_task_reward);
        gotoTextView = itemView.findViewById(R.id.text_item_task_goto);
        claimedTextView = itemView.findViewById(R.id.text_item_task_claimed);
        iconImageView = itemView.findViewById(R.id.image_item_task_icon);
        // Only the goto button gets a listener from this holder; the rest of the row is not made
        // clickable here.
        gotoTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two cases falls through to default and does nothing.
        switch (id) {
            case "writeComment":
                Uri uri = Uri.parse("acmarket://app/net.telretec");
                // Starts whatever activity handles this URI with ACTION_VIEW, using the tapped
                // view's own context.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case "watchVideoAd":
                EventBus.getDefault().post(new OnViewPressed(18000));
                break;
            default:
                break;
        }
    }

    void update(Context context, TaskConfigResponse task) {
        id = task.getConfigId();
        nameTextView.setText(StringUtil.NAIfBlank(task.getName()));
        descriptionTextView.setText(StringUtil.NAIfBlank(task.getDesc()));
        // Fills the task_reward_format resource with the plain-string form of the task amount.
        rewardTextView.setText(String.format(nameTextView.getContext().getString(R.string.task_reward_format), StringUtil.toPlainString(task.getAmount())));
        // A done task shows task_done on a disabled button; any other task shows task_goto on an
        // enabled one.
        gotoTextView.setText(task.isHasDone() ? R.string.task_done : R.string.task_goto);
        gotoTextView.setEnabled(!task.isHasDone());
        // The goto button shows when the task is reachable or already done. Otherwise it is
        // removed (GONE) and the claimed label shows in its place, so exactly one of the two is
        // visible.
        boolean gotoState = task.isReachable() || task.isHasDone();
        gotoTextView.setVisibility(gotoState ? View.VISIBLE : View.GONE);
        claimedTextView.setVisibility(gotoState ? View.GONE : View.VISIBLE);
        // The icon request uses the application context, so it follows the application lifecycle
        // rather than this view's screen. The corner transform is given a 0 dp radius.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(task.getIcon()))
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(context, DpiUtil.dp2px(context, 0.0F), 0))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(iconImageView);
    }
}
