/*
 * Lists the signed-in user's favorites and lets them be removed. initView builds the toolbar and
 * list, then requests the favorites from the server; each response entry becomes a BaseItem on an
 * IO thread, and the items reach the adapter on the main thread. Removing an item asks for
 * confirmation and sends a delete request through a shared observer. On status 200 the observer
 * deletes the local database row and then the adapter row. currentPosition links the tapped row to
 * those later callbacks, and mCompositeDisposable collects subscriptions so onDestroy can dispose
 * them and close the database helper.
 */
package net.telretec.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HttpResult;
import net.telretec.util.StringUtil;
import net.telretec.views.adapter.AppManageRvAdapter;
import net.telretec.views.view_parts.LoadingIndicator;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavoriteListFragment extends SupportFragment {

    private RecyclerView mRecyclerView;
    private ToolbarView mToolbarView;
    private LinearLayout mLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private AppManageRvAdapter mAppWishAdapter;
    private TypeSelectView mTypeSelectView;
    /**
     * initAdapter appends to this list and passes the whole list to the adapter.
     */
    private List<BaseItem> appDataList=new ArrayList<>();
    private FirebaseAuth mAuth;
    private Dialog mAlertDialog;
    /**
     * Position of the row whose delete button was tapped; deleteFromCloud and favoriteObserver
     * read it later because the shared observer carries no per-request data.
     */
    private int currentPosition;
    private DBHelper mDBHelper;
    /**
     * Disposed in onDestroy; RxJava disposes anything added to a CompositeDisposable after that
     * immediately.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();

    public static FavoriteListFragment newInstance(){
        Bundle bundle=new Bundle();
        FavoriteListFragment fragment=new FavoriteListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Lazily created here and released in onDestroy, where the field is set back to null.
        if(mDBHelper==null){
            mDBHelper=new DBHelper(getContext());
        }
        if(mAuth==null){
            mAuth=FirebaseAuth.getInstance();
        }

    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed eventTag){
        // Only the topmost fragment handles the shared toolbar event, and only for request code
        // 15001.
        if(this!=getTopFragment())return;
        if(eventTag.requestCode==15001){
            _mActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(mDBHelper!=null){
            mDBHelper.close();
            mDBHelper=null;
        }
        // Cancels the pending list conversion and database delete, and unsubscribes
        // favoriteObserver, so none of them touch views after destruction.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.dispose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
    }

    private void initView(){
        mLayout=new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mToolbarView=new ToolbarView(getContext());
        mToolbarView.build(4);
        mToolbarView.setTitle(getContext().getString(R.string.Favorite));
        mToolbarView.setTitleTextSize(20);
        mLayout.addView(mToolbarView);

        mRecyclerView=new RecyclerView(getContext());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAppWishAdapter=new AppManageRvAdapter(getContext(),4);
        mRecyclerView.setAdapter(mAppWishAdapter);
        mLinearLayoutManager=new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mLayout.addView(mRecyclerView);

        // favoriteObserver and mAlertDialog must exist before any delete tap, because the delete
        // path uses both without null checks.
        requestWishlist();
        setClickEvent();
        setFavoriteObserver();
        initDialog();
    }

    private void requestWishlist(){
        // List request: the action string goes in the parameter that sendFavoriteChangeRequest
        // calls logo, and the token is the MD5 of the uid plus a fixed suffix. The app id, comment
        // and object id are null here. onError is empty, so a failed load leaves the list blank.
        HttpMethods.getUserInstance().postFavorite(new Observer<HttpResult<FavoriteModel>>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(HttpResult<FavoriteModel> value) {
                // A null response or null data is skipped.
                if(value!=null&&value.getData()!=null){
                    initAdapter(value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}
        },mAuth.getUid(),"list",StringUtil.md5(mAuth.getUid()+"YOUR_TOKEN_SALT"),null,null,null);
    }

    private void initAdapter(final FavoriteModel model){
        // Conversion runs on an IO thread. The single emitted "1" only signals completion and its
        // value is unused; onNext then hands the full appDataList to the adapter.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if(model.getList()!=null){
                    for(int i=0;i<model.getList().size();i++){
                        BaseItem item=new BaseItem();
                        item.setFileId(model.getList().get(i).getApp_id());
                        item.setIconUrl(model.getList().get(i).getApp_icon());
                        item.setName(model.getList().get(i).getApp_name());
                        appDataList.add(item);
                    }
                }
                emitter.onNext("1");
            }
        })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that onDestroy can stop delivery to the adapter.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String value) {
                        mAppWishAdapter.setData(appDataList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached if reading the model throws during conversion.
                        Toast.makeText(getContext(),getContext().getString(R.string.load_wishlist_failed),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Loading dialog with no title and a transparent background, so only the indicator shows; the
     * user can cancel it. favoriteObserver shows it on subscribe and dismisses it on each outcome.
     */
    private void initDialog(){
        LoadingIndicator loadingIndicator=new LoadingIndicator(getContext());
        mAlertDialog=new Dialog(getContext());
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(loadingIndicator);
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.setCancelable(true);
    }

    private void setClickEvent(){
        mAppWishAdapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, Object imgPath) {
                // Stored for the later callbacks. For example, tapping row 3 leads to
                // deleteFromCloud and then deleteFromDB, both of which read position 3.
                currentPosition=position;
                deleteByPosition(mAppWishAdapter.getItem(position).getFileId(),position);
            }
        });
        mAppWishAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, Object imgPath) {
                // Opens the detail screen by posting the item's file id inside a
                // StartBrotherEvent.
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppWishAdapter.getItem(position).getFileId())));
            }
        });
    }

    private void setFavoriteObserver(){
        // Created once and reused for every delete request.
        if(favoriteObserver==null){
            favoriteObserver=new Observer<HttpResult<FavoriteModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                    mAlertDialog.show();
                }

                @Override
                public void onNext(HttpResult<FavoriteModel> value) {
                    Log.e("appdetailfragment",value.getStatus().getCode()+"");
                    // Code 200 continues to the local delete, which dismisses the dialog only
                    // after the row is removed; any other code shows the server's message and
                    // dismisses the dialog.
                    if(value.getStatus().getCode()==200){
                        deleteFromDB(mAppWishAdapter.getItem(currentPosition).getFileId(),currentPosition);
                    }else{
                        Toast.makeText(getContext(),value.getStatus().getMessage(),Toast.LENGTH_LONG).show();
                        mAlertDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Falls back to toString when the exception has no message.
                    String message=e.getMessage()!=null?e.getMessage():e.toString();
                    Log.e("appdetailfragment",message);
                    mAlertDialog.dismiss();
                    Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    /**
     * OK continues to deleteFromCloud, which reads the row again through currentPosition; Cancel
     * only closes the dialog.
     */
    private void deleteByPosition(final String appId, final int position){
        new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(getContext().getString(R.string.remove_app_hint))
                .setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFromCloud();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private Observer<HttpResult<FavoriteModel>> favoriteObserver;

    private void sendFavoriteChangeRequest(String uid,String logo,String app_id,String comment,String object_id){
        // If hashing throws, the token stays an empty string and the request is still sent.
        String token="";
        try {
            token=StringUtil.md5(mAuth.getUid()+"YOUR_TOKEN_SALT");
        }catch (Exception e){
            Monolith.throwablePrintStackTrace(e);
        }
        HttpMethods.getUserInstance().postFavorite(favoriteObserver,uid,logo,token,app_id,comment,object_id);
    }

    private void deleteFromCloud(){
        // Without a signed-in user nothing is sent, and the loading dialog never appears.
        if(mAuth.getCurrentUser()!=null){
            sendFavoriteChangeRequest(mAuth.getUid(),"delete",mAppWishAdapter.getItem(currentPosition).getFileId(),null,null);
        }
    }

    /**
     * The database delete runs on an IO thread. The row is then removed from the adapter and the
     * dialog dismissed on the main thread, using the position captured when the method was called.
     */
    private void deleteFromDB(final String appId, final int position){
        Disposable disposable=Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                mDBHelper.deleteWishlist(appId);
                emitter.onNext(appId);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mAppWishAdapter.removeData(position);
                        mAlertDialog.dismiss();
                    }
                });
        // Tracked so that a delete still pending is disposed in onDestroy.
        mCompositeDisposable.add(disposable);
    }
}
