/*
 * Shows the details of one video, chosen by an integer id in the arguments, and lets the user open
 * it in an installed app, through a VIEW intent, or by posting download links on the event bus.
 * onCreateView builds the views and the loading dialog, registers on EventBus, and calls
 * getVideoDetail, which shows the dialog and requests the description. onVideoDescResponse fills
 * in the texts and cover. When the video URL carries the app prefix, it extracts the app id and
 * calls getAppDetail, which stores the app details in appData. Whichever callback ends this chain
 * dismisses the dialog. gotoApp, bound to the play area, reads the three values the chain leaves
 * behind.
 */
package net.telretec.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.model.AppDetails;
import net.telretec.model.VideoResponse;
import net.telretec.util.AppUtil;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.adapter.VideoCaptureListAdapter;
import net.telretec.views.adapter.VideoRecommendedListAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.view_tools.RoundedCornersTransformation;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoDetailFragment extends CompatSupportFragment {

    private TextView titleTextView;
    private TextView producerTextView;
    private TextView playTextView;
    private TextView dateTextView;
    private VideoCaptureListAdapter videoCaptureListAdapter;
    private VideoRecommendedListAdapter videoRecommendedListAdapter;
    private ImageView praisedImageView;
    private ImageView coverImageView;
    /**
     * Created in onCreateView before getVideoDetail shows it; each success or error callback that
     * ends the request chain dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Null until the description arrives, and gotoApp does nothing while it is null.
     */
    private VideoResponse videoResponse;
    /**
     * Passed to getLaunchIntentForPackage as a package name; set to null when the video URL lacks
     * the app prefix.
     */
    private String appId;
    /**
     * Stays null unless the app-detail call returns a non-null bean with non-null app info; while
     * it is null, gotoApp opens the URL instead.
     */
    private AppDetails.DataBean appData;

    /**
     * Second step of the chain, called only from onVideoDescResponse for URLs with the app prefix.
     * It dismisses the dialog on both success and error. The last argument is a fixed string sent
     * with every request.
     */
    private void getAppDetail(String appId){
        HttpMethods.getInstance().getAppDetail(new Observer<AppDetails.DataBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(AppDetails.DataBean dataBean) {
                if(dataBean != null && dataBean.getAppinfo()!=null){
                    appData = dataBean;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onComplete() {

            }
        }, appId, "ACMarket_321");
    }

    private void getVideoDetail(){
        // If the arguments or the "id" key are missing, id stays 0 and is still sent to the
        // service.
        int id = 0;
        if(getArguments()!=null){
            id = getArguments().getInt("id", 0);
        }
        // Shown before the request. On success, onVideoDescResponse decides when to dismiss it,
        // either directly or after getAppDetail; on error, it is dismissed below after a toast.
        loadingDialog.show();
        HttpMethods.getVideoInstance().getVideoDesc(new Observer<VideoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoResponse videoResponse) {
                onVideoDescResponse(videoResponse);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showResponseDataError();
                loadingDialog.dismiss();
            }

            @Override
            public void onComplete() {

            }
        }, id);
    }

    /**
     * Tries three outcomes in order: launch the installed app named by appId; otherwise open the
     * URL with a VIEW intent if the video is not downloadable or appData is missing; otherwise
     * post OnViewPressed with code 11000. For example, with is_download 1, the app not installed
     * and appData loaded, the links are posted.
     */
    private void gotoApp(){
        if(videoResponse == null){
            return;
        }
        if(!TextUtils.isEmpty(appId) &&  AppUtil.isAppAvailable(AppApplication.getContext(), appId)){
            try{
                Intent intent = AppApplication.getContext().getPackageManager().getLaunchIntentForPackage(appId);
                startActivity(intent);
                // Returns only when the launch succeeds; any exception falls through to the
                // branches below instead of ending the method.
                return;
            }catch (Exception e){
            }
        }

        // onVideoDescResponse forces is_download to 0 for URLs without the prefix, so such videos
        // always take this VIEW branch.
        if(videoResponse.getIs_download() == 0 || appData == null){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoResponse.getUrl())));
        }else{
            // Carries the first link entry's real link followed by its data link, in that order.
            ArrayList<String> links = new ArrayList<>();
            links.add(appData.getLinks().get(0).getReal_link());
            links.add(appData.getLinks().get(0).getData_link());
            EventBus.getDefault().post(new OnViewPressed(11000, links));
        }
    }

    private void initViews(View view) {
        titleTextView = view.findViewById(R.id.text_fragment_video_title);
        producerTextView = view.findViewById(R.id.text_fragment_video_producer);
        dateTextView = view.findViewById(R.id.text_fragment_video_date);
        playTextView = view.findViewById(R.id.text_fragment_video_play);
        praisedImageView = view.findViewById(R.id.image_fragment_video_praised);
        coverImageView = view.findViewById(R.id.image_fragment_video_cover);

        ListView listView = view.findViewById(R.id.list_fragment_video_detail_capture);
        videoCaptureListAdapter = new VideoCaptureListAdapter(getContext());
        listView.setAdapter(videoCaptureListAdapter);

        videoRecommendedListAdapter = new VideoRecommendedListAdapter(getContext());

        // The whole play area starts gotoApp; clicks before the description arrives do nothing
        // because videoResponse is still null.
        view.findViewById(R.id.layout_fragment_video_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoApp();
            }
        });
    }

    public static VideoDetailFragment newInstance(int id) {
        Bundle args = new Bundle();
        // Stored in the arguments so getVideoDetail can read it again after the view is recreated.
        args.putInt("id", id);
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        videoDetailFragment.setArguments(args);
        return videoDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        initViews(view);
        // Must be created before getVideoDetail below, which shows it straight away.
        loadingDialog = new LoadingDialog(getActivity());
        // Registered on the first view creation and unregistered only in onDestroy; a recreated
        // view finds the instance already registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Runs on each view creation, so a recreated view fetches the details again.
        getVideoDetail();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Stores the response for gotoApp and fills the screen, then either ends the chain for URLs
     * without the prefix or continues with getAppDetail. NAIfBlank supplies the placeholder text
     * for a blank title or date.
     */
    private void onVideoDescResponse(VideoResponse videoResponse){
        this.videoResponse = videoResponse;
        if(videoResponse.getImages()!=null){
            videoCaptureListAdapter.setData(videoResponse.getImages());
        }
        titleTextView.setText(StringUtil.NAIfBlank(videoResponse.getTitle()));
        // createtime is read as seconds and multiplied by 1000L in long arithmetic to get the
        // milliseconds Date expects; for example, 90 becomes 90000 ms.
        dateTextView.setText(StringUtil.NAIfBlank(new Date(videoResponse.getCreatetime()*1000L).toLocaleString()));
        playTextView.setText(String.format(playTextView.getContext().getString(R.string.format_play_num), videoResponse.getPlaynum()));
        producerTextView.setText(String.format(producerTextView.getContext().getString(R.string.format_producer), videoResponse.getProducer()));
        // Loaded with the application context, so the request is not bound to this fragment's
        // lifecycle. The placeholder shows while the image loads, and centerCrop fills the view.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(videoResponse.getCover()))
                .apply(
                        RequestOptions.bitmapTransform(new RoundedCornersTransformation(coverImageView.getContext(), DpiUtil.dp2px(coverImageView.getContext(), 0), 0))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .centerCrop()
                )
                .into(coverImageView);
        // A null URL, or one whose trimmed form lacks the prefix, ends the chain here, and
        // is_download is forced to 0 so gotoApp opens the URL directly.
        if(videoResponse.getUrl() == null || !videoResponse.getUrl().trim().startsWith("acmarket://app/")){
            appId = null;
            videoResponse.setIs_download(0);
            loadingDialog.dismiss();
            return;
        }
        // 15 is the length of the "acmarket://app/" prefix
        appId = videoResponse.getUrl().substring(15);
        // The loading dialog stays visible until getAppDetail gets a result or an error.
        getAppDetail(appId);
    }

    /**
     * Acts only when this is the top fragment and the request code is 15001; it hides the soft
     * keyboard before going back. Unlike the list fragment, it does not check any argument flag.
     */
    @Subscribe
    public void iconEventListener(OnToolbarPressed onToolbarPressed){
        if(this!= getTopFragment()){
            return;
        }
        if(onToolbarPressed.requestCode == 15001 ){
            hideSoftInput();
            _mActivity.onBackPressed();
        }
    }
}
