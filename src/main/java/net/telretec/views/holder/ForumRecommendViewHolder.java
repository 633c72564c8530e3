/*
 * Hosts a recommendation view inside a banner row and keeps it hidden until suggestion data
 * arrives. update reads the post's sub-category and requests suggestions for it through
 * getSuggest. The view is shown only when the response carries a non-null list. lastSubCate makes
 * later binds with the same sub-category return early, so each new sub-category triggers at most
 * one request per holder.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

import net.telretec.R;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.model.ForumPost;
import net.telretec.model.SuggestData;
import net.telretec.views.view_sections.AppDetailRecommendView;
import net.telretec.web_service.HttpMethods;

public class ForumRecommendViewHolder extends RecyclerView.ViewHolder {

    private AppDetailRecommendView recommendView;
    /**
     * The sub-category last requested. It is stored before the response arrives, so a failed
     * request is not repeated for the same value.
     */
    private String lastSubCate;

    public ForumRecommendViewHolder(View itemView) {
        super(itemView);
        LinearLayout layout = itemView.findViewById(R.id.layout_item_forum_banner_container);
        recommendView = new AppDetailRecommendView(itemView.getContext());
        layout.addView(recommendView);
        // Starts hidden so an empty banner takes no space until onNext supplies a list.
        recommendView.setVisibility(View.GONE);
    }

    public static ForumRecommendViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_banner, parent, false);
        return new ForumRecommendViewHolder(view);
    }

    /**
     * 初始化推荐区广告
     */
    private void initNativeAdForRecommendView() {
        UnitedAdHub.getInstance();
        new UnitedNativeAdLoadCallback() {
            @Override
            public void onSuccess(List<UnitedNativeAd> unitedNativeAds) {
                Collections.shuffle(unitedNativeAds);
                recommendView.setNativeAdData(unitedNativeAds);
            }

            @Override
            public void onFailed(Throwable error) {

            }
        };
        PinkiePie.DianePie();
    }

    /**
     * 加载推荐列表
     */
    public void update(ForumPost forumPost) {

        String subcate = forumPost.getSubCate();
        if (subcate == null) {//无子分类，返回
            return;
        }

        // An unchanged sub-category skips the request and leaves the view as it is, showing or
        // hidden.
        if (lastSubCate != null && subcate.contentEquals(lastSubCate)) {//子分类未变，返回
            return;
        }

        this.lastSubCate = subcate;//记录上次的子分类ID

        HttpMethods.getInstance().getSuggest(new Observer<SuggestData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SuggestData suggestData) {
                // Only a null list hides the view; an empty but non-null list still makes it
                // VISIBLE.
                if (suggestData.getList()!= null) {
                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.update(suggestData.getList(), itemView.getContext().getString(R.string.recommend_for_you), false);
                    initNativeAdForRecommendView();
                } else {
                    recommendView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, lastSubCate);
    }
}
