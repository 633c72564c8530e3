/*
 * Shows one app's topic page: a header with the app's name, icon, seller, rating and wishlist
 * heart, above a paged list of forum posts for the app's forum id. onCreateView reads the
 * arguments, records the app id in a shared static stack, wires the views and calls loadAppDetail.
 * Once the details arrive, fid, baseItem and appDetails are set, the favourite state is read from
 * the local database, and refreshing the list triggers loadPostList. pageNum is shared by the
 * refresh and load-more callbacks, the refresh event handler and the response handlers, which
 * adjust it after success or failure. The instance registers on EventBus in onCreateView and
 * unregisters in onDestroy, which also removes its stack entry.
 */
package net.telretec.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.database.DBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.RefreshForumPostListEvent;
import net.telretec.event.StartBrotherEvent;
import net.telretec.model.AppDetails;
import net.telretec.model.BaseItem;
import net.telretec.model.DownloadItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.ForumPost;
import net.telretec.model.HttpResult;
import net.telretec.service.DownloadService;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.ClassUtil;
import net.telretec.util.ClickUtil;
import net.telretec.util.Constant;
import net.telretec.util.StringUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.adapter.ForumPostRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app topic page: app info header plus the app's forum post list.
 */
public class TopicDetailFragment extends CompatSupportFragment {

	private static final String TAG = "MessagePageFragment";

	/**
	 * Bundle keys built from TAG; newInstance and onSaveInstanceState write the same four keys.
	 */
	private static final String KEY_APP_ID = TAG + ":appId";
	private static final String KEY_FID = TAG + ":fid";
	private static final String KEY_ICON_URL = TAG + ":url";
	private static final String KEY_NAME = TAG + ":name";

	// app ids of the topic pages currently open, checked by startIfNotExists
	@Deprecated
	private static Stack<String> appIdStack = new Stack<>();

	/**
	 * One-based page index of the next request. After an enlarged first page it jumps to pageSize
	 * / PAGE_SIZE, so load-more continues after the pages already covered.
	 */
	private int pageNum = 1;
	private final int PAGE_SIZE = 10;
	private String appId, fid, iconUrl, name;
	private boolean added; // user have collected or not

	private TextView nameTextView;
	private RoundImageView iconImageView;
	private TextView sellerTextView;
	private TextView rateTextView;
	private TextView followTextView;
	private ImageView heartImageView;
	private ImageView browseImageView;
	private BaseItem baseItem;
	private AppDetails.DataBean appDetails;
	private XRecyclerView postRecyclerView;
	private ForumPostRecyclerAdapter postRecyclerAdapter;
	private LoadingDialog loadingDialog;
	private DBHelper dbHelper;
	/**
	 * Post id to scroll to after the next list load; -1 means none. loadPostList takes it and
	 * resets it before each request.
	 */
	private long focusPostId = -1;
	/**
	 * Set once the app id is pushed, so recreating the view does not push the id a second time.
	 */
	private boolean appIdPushed;

	public TopicDetailFragment() {
	}

	/**
	 * Packs the four values into the arguments that onCreateView reads back each time the view is
	 * built.
	 */
	public static TopicDetailFragment newInstance(String appId, String fid, String iconUrl, String name) {
		Bundle args = new Bundle();

		TopicDetailFragment fragment = new TopicDetailFragment();
		args.putString(KEY_APP_ID, appId);
		args.putString(KEY_FID, fid);
		args.putString(KEY_ICON_URL, iconUrl);
		args.putString(KEY_NAME, name);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * if appId have started before, do not recreate again
	 */
	public static boolean startIfNotExists(String appId, String fid, String iconUrl, String name) {
		// Checks the ids of topic pages whose views are created and not yet destroyed. When the id
		// is absent, it posts a new instance for the event's receiver to show and returns true;
		// otherwise it posts nothing and returns false.
		if (!appIdStack.contains(appId)) {
			TopicDetailFragment newInstance = newInstance(appId, fid, iconUrl, name);
			EventBus.getDefault().post(new StartBrotherEvent(newInstance));
			return true;
		}
		return false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		// Without arguments the four fields keep their current values, which are null on first
		// creation, and loadAppDetail then reports the app as not found.
		if (arguments != null) {
			appId = arguments.getString(KEY_APP_ID);
			fid = arguments.getString(KEY_FID);
			iconUrl = arguments.getString(KEY_ICON_URL);
			name = arguments.getString(KEY_NAME);
		}

		// Pushed once per fragment instance, even when the view is recreated after being
		// destroyed, so onDestroy removes the single entry this page added.
		if (!appIdPushed) {
			appIdStack.push(appId);
			appIdPushed = true;
		}

		View view = inflater.inflate(R.layout.fragment_topic_detail, container, false);
		loadingDialog = new LoadingDialog(view.getContext());
		// The database helper survives view recreation and is only built once per instance.
		if (dbHelper == null) dbHelper = new DBHelper(view.getContext());
		// The new-post page starts only when isSignedInElse returns true. It is posted as a sticky
		// event, so a subscriber registered later still gets it. It uses the current fid, which
		// loadAppDetail may replace with the server's value.
		view.findViewById(R.id.text_fragment_topic_detail_post).setOnClickListener(v -> {
			if (Auth.getInstance().isSignedInElse(v.getContext())) {
				EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostNewFragment.newInstance(fid)));
			}
		});
		nameTextView = (TextView) view.findViewById(R.id.text_fragment_topic_detail_name);
		iconImageView = (RoundImageView) view.findViewById(R.id.image_fragment_topic_detail_icon);
		// The argument name and icon show at once; updateAppInfoView later overwrites them with
		// the server's values.
		nameTextView.setText(name);
		iconImageView.load(iconUrl);
		sellerTextView = (TextView) view.findViewById(R.id.text_fragment_topic_detail_seller);
		rateTextView = (TextView) view.findViewById(R.id.text_fragment_topic_detail_rate);
		followTextView = (TextView) view.findViewById(R.id.text_fragment_topic_detail_follow);
		heartImageView = (ImageView) view.findViewById(R.id.image_fragment_topic_detail_heart);
		browseImageView = (ImageView) view.findViewById(R.id.image_fragment_topic_detail_browse);
		followTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		heartImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (Auth.getInstance().isSignedInElse(v.getContext())) {

					// baseItem stays null until the app details load, so taps before that do
					// nothing.
					if (baseItem == null) return;

					// The analytics event is only recorded when adding, not when removing.
					if (!added) {
						AnalyticsAgent.onEvent(AppApplication.getContext(), "ACM_Favorite_App", new AnalyticsAgent.Param("APP_ID", appId));
					}
					String uuid = Auth.getInstance().getUuid();
					// If hashing throws, md5 stays empty and the request is still sent with it.
					String md5 = "";
					try {
						md5 = StringUtil.md5(uuid + "YOUR_FAVORITE_SALT");
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingDialog.show();
					// The action sent follows the current added flag: "delete" when already
					// collected, "add" otherwise.
					HttpMethods.getUserInstance().postFavorite(new Observer<HttpResult<FavoriteModel>>() {

						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(HttpResult<FavoriteModel> value) {
							loadingDialog.dismiss();
							// On code 200, insertToLocal mirrors the change in the local wishlist
							// and flips added; any other code shows the server's message.
							if (value.getStatus().getCode() == 200) {
								TopicDetailFragment.this.insertToLocal();
							} else {
								Toast.makeText(getContext(), value.getStatus().getMessage(), Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onError(Throwable e) {
							loadingDialog.dismiss();
							ToastUtil.showResponseDataError();
						}

						@Override
						public void onComplete() {

						}
					}, uuid, added ? "delete" : "add", md5, appId, baseItem.getName(), baseItem.getIconUrl());
				}
			}
		});
		browseImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (baseItem == null) {
					return;
				}
				// Taps are ignored when normalClick returns false.
				if (!ClickUtil.normalClick()) {
					return;
				}
				v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale));
				// The item's file id is used as the package name in the store page URL; nothing
				// opens when it is empty or the fragment is detached.
				String packageName = baseItem.getFileId();
				FragmentActivity activity = getActivity();

				if (!TextUtils.isEmpty(packageName) && activity != null) {
					String url = "http://play.google.com/store/apps/details?id=" + packageName;
					UrlUtil.openUrl(url, activity);
				}
			}
		});

		postRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_fragment_topic_detail);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		postRecyclerView.setLayoutManager(layoutManager);

		DividerItemDecoration decoration = new DividerItemDecoration(view.getContext(), RecyclerView.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.divider_vertical6dp_transparent));
		postRecyclerView.addItemDecoration(decoration);

		postRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1. Load-more advances pageNum before the request, and
				// onError steps it back on failure.
				pageNum = 1;
				loadPostList();
			}

			@Override
			public void onLoadMore() {
				pageNum += 1;
				loadPostList();
			}
		});

		// The adapter's flag is true only when appId is non-blank.
		postRecyclerAdapter = new ForumPostRecyclerAdapter(appId != null && !appId.trim().isEmpty());

		postRecyclerView.setAdapter(postRecyclerAdapter);
		// Pull-to-refresh stays off until the app details load; loadAppDetail then enables it and
		// calls refresh, which runs onRefresh.
		postRecyclerView.setPullRefreshEnabled(false);
		// The guard matters because onCreateView can run again for the same instance while it is
		// still registered; onDestroy is the only place that unregisters.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		loadAppDetail();
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshForumPostListEvent(RefreshForumPostListEvent eventArgs) {
		// Only events for this page's forum id reload the list.
		if (fid != null && fid.contentEquals(eventArgs.getFid())) {
			pageNum = 1;
			focusPostId = eventArgs.getPostId();
			// Reloads the first page, sized to cover everything already shown plus one new post,
			// rounded up to whole pages. For example, with 23 items in the adapter it asks for
			// max(10, 24) rounded up to 30, so the post that raised the event is still within the
			// list that gets reloaded.
			int size = Math.max(PAGE_SIZE, postRecyclerAdapter.getItemCount() + 1);
			loadPostList((size + PAGE_SIZE - 1) / PAGE_SIZE * PAGE_SIZE);
		}
	}

	private void loadAppDetail() {
		// There are three cases. With an appId, the details are fetched first. With only a fid,
		// the list loads directly, appDetails stays null, and so no banner, recommend item or
		// detail is attached. With neither, only the not-found toast shows.
		if (appId != null) {
			loadingDialog.show();
			HttpMethods.getInstance().getAppDetail(new Observer<AppDetails.DataBean>() {

				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(AppDetails.DataBean value) {
					loadingDialog.dismiss();
					// A response without appinfo or app id counts as not found, and
					// pull-to-refresh stays disabled.
					if (value == null || value.getAppinfo() == null || TextUtils.isEmpty(value.getAppinfo().getAppid())) {
						onAppNotFound();
						return;
					}
					appDetails = value;
					// fid is replaced by the server's forum id, which later list loads and
					// refresh-event matching use.
					fid = appDetails.getAppinfo().getFid();

					baseItem = new BaseItem();

					baseItem = ClassUtil.appInfo2BaseItem(value);
					// initFavoriteStatus runs in the background and calls updateAppInfoView again
					// when it emits; the call below shows the details with the current added
					// value.
					initFavoriteStatus();
					updateAppInfoView();
					postRecyclerView.setPullRefreshEnabled(true);
					postRecyclerView.refresh();
				}

				@Override
				public void onError(Throwable e) {
					loadingDialog.dismiss();
					ToastUtil.showResponseDataError();
					onAppNotFound();
				}

				@Override
				public void onComplete() {

				}
			}, appId, "ACMarket_321");
		} else if (fid != null) {
			loadPostList();
		} else {
			onAppNotFound();
		}
	}

	private void loadPostList() {
		loadPostList(PAGE_SIZE);
	}

	private void loadPostList(int pageSize) {
		// The focus id is captured and cleared before the request, so a later load does not scroll
		// again.
		final long focusId = focusPostId;
		focusPostId = -1;

		HttpMethods.getForumInstance().getForumPostList(fid, pageNum, pageSize, new Observer<List<ForumPost>>() {

			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(List<ForumPost> value) {
				if (value == null) {
					value = new ArrayList<>();
				}
				// A first page replaces the list. Afterwards pageNum becomes pageSize / PAGE_SIZE,
				// so a 30-item reload sets it to 3 and the next load-more asks for page 4.
				if (pageNum <= 1) {
					// Example with posts p0 to p4: the banner goes to index 1, giving six items,
					// then the recommend item goes to min(6, 4) = 4, giving p0, B, p1, p2, R, p3,
					// p4. With one post, the recommend item lands at min(2, 4) = 2, the end. The
					// non-empty check keeps add(1, ...) from failing on an empty list.
					if (!value.isEmpty() && appDetails != null) {
						value.add(1, ForumPost.createBannerItem());
						value.add(Math.min(value.size(), 4), ForumPost.createRecommendItem(appDetails.getAppinfo().getSubcategory()));
					}
					setDetailToData(value);
					postRecyclerAdapter.setData(fid, value);
					postRecyclerView.refreshComplete();
					// An enlarged first page counts as that many pages of PAGE_SIZE.
					pageNum = pageSize / PAGE_SIZE;
				} else {
					setDetailToData(value);
					postRecyclerAdapter.addData(value);
					postRecyclerView.loadMoreComplete();
				}

				// Only an empty page stops load-more; a short, non-empty page does not.
				postRecyclerView.setNoMore(value.isEmpty());

				// Scrolling is posted to the view, so it runs after the new data is applied. It
				// aims one position past the matching post unless that post is the last item.
				// Exceptions are swallowed, and no match means no scroll.
				if (focusId > 0) {
					// scroll to the post that triggered the refresh
					postRecyclerView.post(new Runnable() {
						@Override
						public void run() {
							try {
								for (int index = 0; index < postRecyclerAdapter.getItemCount(); index++) {
									ForumPost item = postRecyclerAdapter.getItem(index);
									if (item != null && item.getId() != null && item.getId().contentEquals(String.valueOf(focusId))) {
										if (index < postRecyclerAdapter.getItemCount() - 1) {
											index += 1;
										}
										postRecyclerView.scrollToPosition(index);

										break;
									}
								}
							} catch (Exception e) {

							}

						}
					});
				}
			}

			@Override
			public void onError(Throwable e) {
				ToastUtil.showResponseDataError();
				// A failed first page only ends the refresh indicator. A failed later page undoes
				// the increment, so the next load-more retries the same page.
				if (pageNum <= 1) {
					postRecyclerView.refreshComplete();
				} else {
					pageNum -= 1;
					postRecyclerView.loadMoreComplete();
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	private void initFavoriteStatus() {
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				// With an empty appId or no signed-in user, nothing is emitted, so added and the
				// heart keep their current state.
				if (TextUtils.isEmpty(appId)) {
					return;
				}
				if (Auth.getInstance().isSignedIn()) {
					try {
						BaseItem downloadItem = dbHelper.findWishById(appId);
						// A wish record with an empty file id counts as not collected, and so does
						// any query failure.
						if (TextUtils.isEmpty(downloadItem.getFileId())) {
							e.onNext(false);
						} else {
							e.onNext(true);
						}
					} catch (Exception queryError) {
						e.onNext(false);
					}
				}
			}
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					added = aBoolean;
					updateAppInfoView();
				}
			});
	}

	private void insertToLocal() {
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				if (TextUtils.isEmpty(appId)) {
					return;
				}
				// Emits the previous state: true after deleting, false after inserting. accept
				// negates it, so added true leads to a delete, then true is emitted, then added
				// becomes false.
				if (added) {
					dbHelper.deleteWishlist(baseItem.getFileId());
					e.onNext(true);
				} else {
					dbHelper.insertWishList(baseItem);
					e.onNext(false);
				}

			}
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new io.reactivex.functions.Consumer<Boolean>() {
				@Override
				public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) {
					added = !aBoolean;
					updateAppInfoView();
				}
			});
	}

	private void onAppNotFound() {
		ToastUtil.showStringRes(R.string.not_found_app_error);
	}

	private void setDetailToData(List<ForumPost> datas) {
		// Without app details, no detail is attached to the posts.
		if (appDetails == null) return;
		for (ForumPost data : datas) {
			if (data != null) {
				data.setAppDetail(appDetails);
			}
		}
	}

	private void updateAppInfoView() {
		// Needs appDetails with appinfo set. Each caller follows loadAppDetail's success path,
		// which sets it.
		nameTextView.setText(appDetails.getAppinfo().getName());
		iconImageView.load(appDetails.getAppinfo().getIcon());
		sellerTextView.setText(appDetails.getAppinfo().getSeller());
		rateTextView.setText(appDetails.getAppinfo().getRating());
		// The icon and tint both follow added: the collected image and colour, or the normal image
		// with the theme's text colour.
		heartImageView.setImageResource(added ? R.mipmap.soucanglv : R.mipmap.soucang);
		heartImageView.setColorFilter(added ? ContextCompat.getColor(heartImageView.getContext(), R.color.colorCollectedHint) : ThemeUtil.getColor(heartImageView.getContext(), R.attr.colorTextH2));
	}


	@Subscribe(threadMode = ThreadMode.POSTING)
	public void detailViewsClickEvents(OnViewPressed onViewPressedEvents) {
		// Only the topmost fragment handles these events, so other open topic pages ignore them.
		if (this != getTopFragment()) {
			return;
		}
		switch (onViewPressedEvents.requestCode) {
			case 11000:
				// Request code 11000 carries either a torrentBean or a linkBean. The torrent
				// branch copies version, link and torrent names, and copies data fields only when
				// a data link is present. Unless getTorrentStatus returns 3, it reposts the item
				// as code 11008 with its link when cate is "url", or as 16000 with the whole item
				// otherwise.
				if (onViewPressedEvents.torrentBean != null) {
					baseItem.setVersion(onViewPressedEvents.torrentBean.getTorrent().getVersion());
					baseItem.setUrl(onViewPressedEvents.torrentBean.getTorrent().getLink());
					baseItem.setApkTorrentName(onViewPressedEvents.torrentBean.getTorrent().getApkTorrentFileName());
					if (!TextUtils.isEmpty(onViewPressedEvents.torrentBean.getTorrent().getData_link())) {
						baseItem.setDataUrl(onViewPressedEvents.torrentBean.getTorrent().getData_link());
						baseItem.setDataTorrentName(onViewPressedEvents.torrentBean.getTorrent().getDataTorrentFileName());
					}
					baseItem.downloadMethod = 1;
					int status = DownloadService.getTorrentStatus(baseItem.getUrl());
					if (status != 3) {
						DownloadItem item = ClassUtil.baseItem2DownloadItem(baseItem);
						if ("url".equals(item.cate)) {
							EventBus.getDefault().post(new OnViewPressed(11008, item.getLink()));
						} else {
							EventBus.getDefault().post(new OnViewPressed(16000, item));
						}
					}
				} else {
					// The link branch gets its status from the real link, the download directory
					// and the file name derived from the item, then reposts the item the same way.
					baseItem.setUrl(onViewPressedEvents.linkBean.getReal_link());
					baseItem.setVersion(onViewPressedEvents.linkBean.getVersion());
					if (!TextUtils.isEmpty(onViewPressedEvents.linkBean.getData_link())) {
						baseItem.setDataUrl(onViewPressedEvents.linkBean.getData_link());
					}
					String fileName = DownloadService.getDownloadFileName(ClassUtil.baseItem2DownloadItem(baseItem), 0, null);
					int status = DownloadService.getStatus(onViewPressedEvents.linkBean.getReal_link(), Constant.DOWNLOAD_DIR, fileName);
					if (status != 3) {
						DownloadItem item = ClassUtil.baseItem2DownloadItem(baseItem);
						if ("url".equals(item.cate)) {
							EventBus.getDefault().post(new OnViewPressed(11008, item.getLink()));
						} else {
							EventBus.getDefault().post(new OnViewPressed(16000, item));
						}
					}
				}

				break;
			// Shares the app name through a plain-text chooser; FLAG_ACTIVITY_NEW_TASK is set on
			// the shared intent.
			case 11005:
				if (baseItem != null) {
					String shareText = baseItem.getName() + " " + getString(R.string.share_app);
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ACMarket");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(sharingIntent, baseItem.getName() + " " + getString(R.string.share_app)));
				}

				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_APP_ID, appId);
		outState.putString(KEY_FID, fid);
		outState.putString(KEY_ICON_URL, iconUrl);
		outState.putString(KEY_NAME, name);
	}

	@Override
	public void onDestroy() {
		// The instance unregisters before the rest of the teardown, so no more events reach this
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Searches from the most recent entry and removes one copy of appId; TextUtils.equals also
		// matches a null id pushed earlier. remove(Object) drops the first equal element, which
		// holds the same value, so the stack loses exactly one copy.
		for (int i = appIdStack.size() - 1; i >= 0; i--) {
			String poppedId = appIdStack.get(i);
			if (TextUtils.equals(appId, poppedId)) {
				appIdStack.remove(poppedId);
				break;
			}
		}
	}

	@Subscribe
	public void pressBackIcon(OnToolbarPressed onToolbarPressed) {
		if (this == getTopFragment()) {
			// Request code 15001 from the toolbar goes back, and only when this page is on top.
			if (onToolbarPressed.requestCode == 15001) {
				_mActivity.onBackPressed();
			}
		}
	}

}
