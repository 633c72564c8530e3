/*
 * Shows the web-game section on the home page: a title, a rounded background picture and a
 * three-column grid of up to three games fetched from the server. The first update decodes the
 * background and starts the fetch. Two flags hold state: initializing blocks overlapping requests,
 * and initialized marks a successful load so later binds only set the title. Taps on the row, the
 * grid or the title area all open the full web-game list.
 */
package net.telretec.views.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.WebGameListFragment;
import net.telretec.model.HomePageData;
import net.telretec.model.WebGameResponse;
import net.telretec.util.DpiUtil;
import net.telretec.views.adapter.WebGameRecyclerAdapter;
import net.telretec.views.view_tools.RoundedCornersTransformation;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class ItemWebGameSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private ImageView backgroundImageView;
    /**
     * Set on the first successful response and never cleared, so the load happens at most once per
     * holder.
     */
    private boolean initialized;
    private WebGameRecyclerAdapter webGameRecyclerAdapter;
    /**
     * True while a request is in flight; onError and onComplete clear it.
     */
    private boolean initializing;

    public ItemWebGameSectionViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_webgame_section, parent, false));
    }

    private ItemWebGameSectionViewHolder(View itemView) {
        super(itemView);
        backgroundImageView = itemView.findViewById(R.id.image_item_webgame_section_background);
        titleTextView = itemView.findViewById(R.id.text_item_webgame_section_title);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_item_webgame_section_games);
        webGameRecyclerAdapter = new WebGameRecyclerAdapter(getContext());
        // Three columns with at most three items give a single row of games.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(webGameRecyclerAdapter);
        // One shared listener, so the row, the grid and the title area all open the same list
        // screen.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(WebGameListFragment.newInstance()));
            }
        };
        itemView.setOnClickListener(onClickListener);
        recyclerView.setOnClickListener(onClickListener);
        itemView.findViewById(R.id.layout_item_webgame_section_title).setOnClickListener(onClickListener);
    }

    private void refreshWebGameList() {
        // Binds that arrive while a request is pending send no duplicate request.
        if (initializing) {
            return;
        }
        initializing = true;
        HttpMethods.getInstanceV3().getWebGameList(new Observer<List<WebGameResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<WebGameResponse> webGameList) {
                initialized = true;
                Stack<WebGameResponse> webGameResponseStack = new Stack<>();
                // Copies at most the first three games in server order: a list of five keeps the
                // first three, and a list of two keeps both.
                for (int i = 0; i < 3; i++) {
                    if (i >= webGameList.size()) {
                        break;
                    }
                    webGameResponseStack.push(webGameList.get(i));
                }
                webGameRecyclerAdapter.setData(webGameResponseStack);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // initialized stays false after an error, so the next update retries the request.
                initializing = false;
            }

            @Override
            public void onComplete() {
                initializing = false;
            }
        }, 0, 3);
    }

    public Context getContext() {
        return this.itemView.getContext();
    }

    public void update(HomePageData homePageData) {
        titleTextView.setText(homePageData.getTitle());
        if (!initialized) {
            // The background is decoded and loaded only while not initialized, so it is not
            // reloaded after a successful fetch.
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.renwu_bg);
            Glide.with(getContext())
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 8), 0)))
                    .into(backgroundImageView);
            refreshWebGameList();
        }
    }
}
