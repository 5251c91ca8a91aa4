/*
 * Shows a pull-to-refresh, load-more list of community contributions of one ContribType, and
 * handles posting, sharing, commenting and image viewing from its items. onCreate reads its mode
 * flags (needMenu, needPost, the type and the community meta) from saved state when recreated, or
 * from the intent otherwise, then starts a first load through reloadImpl. Loads run through one
 * ContribListLoader at a time; its callbacks onLoadNewContrib and onLoadMoreContrib push the
 * model's list into the CommunityAdapter and rebuild the list footer. The headRefreshing flag,
 * together with the list view's refreshing and loading-more states, keeps head refresh, pull
 * refresh and load-more from overlapping. sysMsgViewed controls the feedback banner and the result
 * code that finish returns to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams.ArticleShareStat;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView.ImageViewTag;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.CommunityAttachedEventController;
import com.dormevio.zhiyue.android.view.activity.main.CommunityContext;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader.AnonymousCheckCallback;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.navigation.CommunityMenuController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * Implements the three-button header contract (left, right0 for posting, right1 for refresh) and
 * the loader callback that delivers new and more contributions.
 */
public class CommunityActivity extends FrameActivity implements
		FrameActivity.FrameHeader3btn, ContribListLoader.Callback {

	private static final String TAG = "CommunityActivity";

	/**
	 * Used when sharing needs an SNS binding first; a result of 1 in onActivityResult resumes the
	 * share stored in info4BindSnsForShare.
	 */
	static final int REQUEST_BIND_SNS_FOR_SHARE_FLAG = 1;

	/**
	 * Sort orders passed to ContribListLoader as strings; setSortType chooses between them.
	 */
	private static final String UPDATE_ORDER = "1";
	private static final String POST_ORDER = "0";

	private ZhiyueScopedImageFetcher imageFetcher;
	private LoadMoreListView refreshListView;
	private CommunityAdapter listViewAdapter;
	private DisplayMetrics metrics;
	private ZhiyueApplication application;
	private ZhiyueModel zhiyueModel;

	private CommunityItemView.Context context;
	/**
	 * Holds the share that was interrupted to bind an SNS account, so it can be started once
	 * binding returns.
	 */
	private ShareInfo info4BindSnsForShare;
	private TextView notificationView;
	/**
	 * Set once the CHNAGED list has been shown; it hides the feedback banner and picks the result
	 * code in finish.
	 */
	private boolean sysMsgViewed = false;
	/**
	 * Page size passed as a string to every ContribListLoader.
	 */
	final private String loadSize = "20";
	private String sortType;
	private ContribProvider.ContribType type;

	static final int REQUEST_LOGIN_FOR_LIKE_FLAG = 3;
	static final int REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = 2;
	static final int REQUEST_CODE_SYSTEM_MESSAGE_LOADED = 4;
	static final int REQUEST_LOGIN_FOR_POST_FLAG = 5;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 6;

	/**
	 * Result codes set in finish and read back by a caller that used
	 * REQUEST_CODE_SYSTEM_MESSAGE_LOADED.
	 */
	private static final int RESULT_CODE_SYSMSG_VIEWED = 1;
	private static final int RESULT_CODE_SYSMSG_NOT_VIEWED = 2;
	private boolean needMenu = true;
	/**
	 * True between a header-button refresh and the next onLoadNewContrib; pull refresh and
	 * load-more are refused while it is set.
	 */
	private boolean headRefreshing = false;
	private boolean needPost = true;
	private CommunityMenuController menuController;
	private CommunityMeta communityMeta;
	private String title;

	ChatVenderCheckCallback chatVenderCheckCallback;

	/**
	 * Last refresh time for the current type, fetched per type name in setType and shown in the
	 * pull header label.
	 */
	private LastUpdateTime lastUpdateTime;

	CommunityAttachedEventController communityAttachedEventController;

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the side menu so it is not left open when the activity returns.
		if (menuController != null) {
			menuController.closeMenu();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the audio players held by the item view context; context is built in onCreate,
		// so it exists by the time onPause runs.
		if (context.getPlayers() != null) {
			context.getPlayers().recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh adapter when resume
		listViewAdapter.notifyDataSetChanged();
		// refresh the user info
		if (menuController != null) {
			menuController.updateUserInfo();
		}

	}

	/**
	 * Saved state wins over the intent so a recreated activity keeps its mode; the controller is
	 * built only once and only in menu mode.
	 */
	private void initMenu(Bundle savedInstanceState) {
		needMenu = savedInstanceState != null ? savedInstanceState
				.getBoolean("needMenu") : CommunityActivityFactory
				.getArgNeedMenu(getIntent());
		if (needMenu && menuController == null) {
			menuController = new CommunityMenuController(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If serialization fails, the key is simply not written and the exception is dropped.
		if (communityMeta != null) {
			try {
				String metaStr = JsonWriter.writeValue(communityMeta);
				outState.putString("COMMUNITY_META", metaStr);
			} catch (JsonFormaterException e) {
			}
		}
		outState.putBoolean("needMenu", needMenu);
		outState.putBoolean("needPost", needPost);
		// The enum is stored by ordinal and restored with ContribType.values() in onCreate.
		outState.putInt("contribType", type.ordinal());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the meta JSON from saved state when recreating, otherwise from the intent extra of the
	 * same key; a parse failure only prints the trace and leaves communityMeta as it was.
	 */
	private void initMeta(Bundle savedInstanceState) {
		String metaString;
		if (savedInstanceState != null) {
			metaString = savedInstanceState.getString("COMMUNITY_META");
		} else {
			metaString = getIntent().getStringExtra("COMMUNITY_META");
		}
		try {
			communityMeta = JsonParser.getValue(
					JsonObjectMapper.getObjectMapper(), metaString,
					CommunityMeta.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		// Must run before the header is built, because needMenu picks the header's left icon and
		// title.
		initMenu(savedInstanceState);
		// header
		application = (ZhiyueApplication) getApplication();
		// In menu mode the left button toggles the menu (see goMenu); otherwise it shows a back
		// arrow and finishes.
		if (needMenu) {
			initHeader3Btn(application.getAppChName(),
					R.drawable.ico_list, R.drawable.ico_postnew,
					R.drawable.ico_refresh);
		} else {
			initHeader3Btn(
					getString(R.string.title_activity_allpost),
					R.drawable.ico_arrowleft, R.drawable.ico_postnew,
					R.drawable.ico_refresh);
		}
		zhiyueModel = application.getZhiyueModel();
		title = CommunityActivityFactory.getArgTitle(getIntent());

		// A non-blank title from the intent replaces the header title set just above.
		if (StringUtils.isNotBlank(title)) {
			super.setHeaderTitle(title);
		}

		initMeta(savedInstanceState);
		// The attached event controller and chat callback exist only in menu mode;
		// onActivityResult checks needMenu before using the chat callback.
		if (needMenu) {
			CommunityContext communityContext = new CommunityContext(this,
					application, zhiyueModel);
			chatVenderCheckCallback = new ChatVenderCheckCallback(this,
					REQUEST_LOGIN_FOR_CHAT_FLAG);
			communityAttachedEventController = new CommunityAttachedEventController(
					communityMeta, communityContext, chatVenderCheckCallback);
			communityAttachedEventController.tryJump();
		}

		notificationView = (TextView) findViewById(R.id.notification);
		findViewById(R.id.header_title_img).setVisibility(View.GONE);
		needPost = savedInstanceState != null ? savedInstanceState
				.getBoolean("needPost") : CommunityActivityFactory
				.getArgNeedPost(getIntent());
		// Without posting, the post button is hidden and the title is replaced.
		if (!needPost) {
			findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
			super.setTitle("系统消息");
		} else {
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
		}
		// images
		imageFetcher = application.createScopedImageFetcher();
		// listview
		metrics = application.getSystemManager().getDisplayMetrics();
		// Shared by every item view through the adapter; it owns the audio players recycled in
		// onPause.
		context = new CommunityItemView.Context(new AudioPlayMap(), this,
				zhiyueModel, imageFetcher, metrics, this.getApplicationContext(),
				application.getArticleContentTransform());
		refreshListView = (LoadMoreListView) findViewById(R.id.main_list);
		// setType writes the last-update label on refreshListView and reads from application, so
		// both must be assigned before this call.
		setType(savedInstanceState != null ? ContribType.values()[savedInstanceState
				.getInt("contribType")] : CommunityActivityFactory
				.getArgContribType(getIntent()));
		// The first load prefers remote data; reload later switches types with LOCAL_FIRST.
		reloadImpl(ExcuteType.REMOTE_FIRST);

		if (needMenu) {
			// First-run hint: after one second, if the app reports first use, the menu opens, a
			// second timer closes it a second later, and application.setUsed() is called straight
			// away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (application.isFirstTime()) {
						menuController.toggleMenu();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								menuController.closeMenu();
							}
						}, 1000);
						application.setUsed();
					}
				}
			}, 1000);

		}
	}

	/**
	 * With the menu, NOTICE uses POST_ORDER and any other type uses UPDATE_ORDER; without the menu
	 * it is always POST_ORDER. For example, needMenu true and type MYLIKE gives "1".
	 */
	private void setSortType(ContribType type) {
		if (needMenu) {
			switch (type) {
			case NOTICE:
				sortType = POST_ORDER;
				break;
			default:
				sortType = UPDATE_ORDER;
				break;
			}
		} else {
			sortType = POST_ORDER;
		}

	}

	/**
	 * Order matters: the sort type depends on the new type, and the label reflects that type's own
	 * stored time.
	 */
	private void setType(ContribType type) {
		this.type = type;
		setSortType(this.type);
		lastUpdateTime = application.grabClipLastUpdateTime(type.name());
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				lastUpdateTime.toString());
	}

	/**
	 * Does nothing when the requested type is already shown; otherwise switches type and reloads,
	 * preferring local data.
	 */
	public void reload(ContribType type) {
		if (this.type == null || this.type != type) {
			setType(type);
			reloadImpl(ExcuteType.LOCAL_FIRST);
		}
	}

	private void reloadImpl(ExcuteType ioType) {
		// The listener is reinstalled on every reload. A pull during load-more or a header refresh
		// is completed at once so the pull spinner does not stay open.
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshListView.isLoadingMore() || headRefreshing) {
							refreshListView.onRefreshComplete();
							return;
						}
						loadContribList(ExcuteType.REMOTE, true);
					}

				});
		// Shows the no-data footer and clears the adapter so items of the previous type are not
		// shown while the new list loads.
		resetFooter(null);
		if (listViewAdapter == null) {
			initAdapter(null);
		} else {
			listViewAdapter.resetContribList(null);
		}
		Log.d(TAG, "reload data type = " + type.name());
		ContribList contribList = zhiyueModel.getContribManagers()
				.getContribList(type);
		// A list already cached in the model is shown directly without touching the last-update
		// label; CHNAGED is always fetched again through the loader.
		if (contribList != null && type != ContribType.CHNAGED) {
			loadNewContribImpl(null, contribList, false);
		} else {
			Log.d(TAG, "begin load ContribList");
			loadContribList(ioType, true);
		}

	}
	
	private ContribListLoader contribListLoaderTask;
	
	/**
	 * loadNew is true for head and pull refreshes and false for load-more. The previous loader is
	 * asked to cancel before the new one starts, so only the latest task is kept in
	 * contribListLoaderTask.
	 */
	private void loadContribList(ExcuteType ioType, boolean loadNew) {
		onBeginLoadContrib();
		if(contribListLoaderTask != null) {
			contribListLoaderTask.cancel(true);
		}
		contribListLoaderTask = new ContribListLoader(zhiyueModel, ioType, type, loadNew, sortType,
				loadSize);
		contribListLoaderTask.setCallback(this);
		contribListLoaderTask.execute();
	}

	@Override
	public void onBeginLoadContrib() {
		ViewUtils.showLoadingField(this);
	}

	/**
	 * The footer is rebuilt from the model's list for the current type, not from the list a
	 * callback received.
	 */
	private void onEndLoadContrib() {
		Log.d(TAG, "end load ContribList");
		ViewUtils.hideLoadingField(this);
		resetFooter(zhiyueModel.getContribManagers().getContribList(type));
	}

	/**
	 * Network outages get their own notice; other errors show their message. Both are traced and
	 * also passed to notice.
	 */
	private void onLoadError(String actionName, Exception e) {
		if (e instanceof NetworkUnusableException) {
			Notice.notifyNetWorkUnusable(this);
		} else {
			Notice.notifyFailed(this, "获取数据失败：" + e.getMessage());
		}
		ZhiyueEventTrace.startException(this, TAG + " load error " + type
				+ e.getMessage());
		notice(actionName + " : " + e.getMessage());
	}

	@Override
	public void onLoadMoreContrib(ExcuteType ioType, Exception e, int moreCount) {
		onEndLoadContrib();
		if (e != null) {
			onLoadError("MoreContribList", e);
		} else {
			Log.d(TAG, "onLoadMoreContrib morecount = " + moreCount);
			if (moreCount > 0) {
				ContribList contribList = zhiyueModel.getContribManagers()
						.getContribList(type);
				assert (listViewAdapter != null);
				listViewAdapter.resetContribList(contribList);
			} else {
				Log.d(TAG, "onLoadMoreContrib no more data");
			}
		}
	}

	/**
	 * Stamps the current time, stores it through the application, and shows it in the pull header.
	 */
	private void refreshLastUpdateTime() {
		lastUpdateTime.setTime(System.currentTimeMillis());
		application.restoreLastUpdateTimes(lastUpdateTime);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				lastUpdateTime.toString());
	}

	/**
	 * Shared end step for cached and loaded lists: update the adapter, optionally the last-update
	 * label, the banner and the scroll position.
	 */
	private void loadNewContribImpl(Exception e, ContribList contribList,
			boolean needRereshLastUpdateTime) {
		onEndLoadContrib();
		if (e != null) {
			onLoadError("NewContribList", e);
		} else {
			Log.d(TAG, "loadNewContribImpl type = " + type);
			if (listViewAdapter == null) {
				Log.d(TAG, "loadNewContribImpl first  type");
				initAdapter(contribList);
			} else {
				Log.d(TAG, "loadNewContribImpl got new data");
				listViewAdapter.resetContribList(contribList);
			}
			if (needRereshLastUpdateTime) {
				refreshLastUpdateTime();
			}
			// Showing the CHNAGED list counts as viewing the system messages, so finish will
			// return RESULT_CODE_SYSMSG_VIEWED.
			if (type == ContribType.CHNAGED) {
				sysMsgViewed = true;
			}
			if (contribList != null) {
				MyFeedback myFeedback = contribList.getCounts();
				// The banner shows only outside CHNAGED, when counts exist with a non-zero star or
				// comment count and the messages are not yet viewed; for example star 2 and
				// comment 0 shows it, while both 0 hides it.
				if (type != ContribType.CHNAGED && myFeedback != null
						&& (myFeedback.getStar() != 0|| myFeedback.getComment() != 0)
						&& (!sysMsgViewed)) {
					notificationView.setText(myFeedback.toString());
					notificationView.setVisibility(View.VISIBLE);
					
					notificationView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CommunityActivityFactory.startForResult(
									CommunityActivity.this,
									false, ContribType.CHNAGED, false,
									REQUEST_CODE_SYSTEM_MESSAGE_LOADED);
						}
					});

				} else {
					notificationView.setVisibility(View.GONE);
				}
				// Each fresh list scrolls back to the top.
				refreshListView.getRefreshableView().setSelection(0);
			}
		}
	}

	@Override
	public void finish() {
		// Tells a caller using REQUEST_CODE_SYSTEM_MESSAGE_LOADED whether the system messages were
		// shown.
		setResult(sysMsgViewed ? RESULT_CODE_SYSMSG_VIEWED
				: RESULT_CODE_SYSMSG_NOT_VIEWED);
		super.finish();
		// The grow and shrink transition is used only when opened without the menu.
		if (!needMenu) {
			overridePendingTransition(R.anim.grow_from_middle,
					R.anim.shrink_to_middle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BIND_SNS_FOR_SHARE_FLAG:
			switch (resultCode) {
			case 1:
				if (info4BindSnsForShare != null) {
					ShareActivity.start(this,
							info4BindSnsForShare.getArticleId(),
							info4BindSnsForShare.getShareUrl(),
							info4BindSnsForShare.getShareImageIndex(),
							info4BindSnsForShare.getCandiateImages());
				}
				break;
			default:
				break;
			}
			break;
		// After the messages were viewed, the banner is hidden and the cached list's counts are
		// cleared, so showing that cached list again does not bring the banner back.
		case REQUEST_CODE_SYSTEM_MESSAGE_LOADED:
			switch (resultCode) {
			case RESULT_CODE_SYSMSG_VIEWED:
				notificationView.setVisibility(View.GONE);
				ContribList contribList = zhiyueModel.getContribManagers()
						.getContribList(type);
				if (contribList != null) {
					contribList.setCounts(null);
					sysMsgViewed = false;
				}
				break;
			}
			break;
		// A successful login (result 1) retries the post that required it.
		case REQUEST_LOGIN_FOR_POST_FLAG:
			switch (resultCode) {
			case 1:
				goPost();
				break;
			default:
				break;
			}
			break;
		case REQUEST_LOGIN_FOR_CHAT_FLAG:
			// Only handled in menu mode, because chatVenderCheckCallback is created only there.
			if (needMenu) {
				switch (resultCode) {
				case 1:
					chatVenderCheckCallback.onNotAnonymous(null);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Builds the adapter and wires every item action back into this activity before attaching it
	 * to the list.
	 */
	private void initAdapter(ContribList contribList) {
		listViewAdapter = new CommunityAdapter(contribList, context);
		listViewAdapter
				.setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {

					@Override
					public void onNotBind(ContribItem contribItem) {
						startLoginActivity(REQUEST_LOGIN_FOR_LIKE_FLAG);
					}

					@Override
					public void likeOnBind() {

					}

					// On the liked-items list an unlike changes what is shown, so the list is
					// redrawn and the footer recomputed from the model's list.
					@Override
					public void cancelLikeOnBind() {
						if (type == ContribType.MYLIKE) {
							listViewAdapter.notifyDataSetChanged();
							ContribList contribList = zhiyueModel
									.getContribManagers().getContribList(type);
							if (contribList != null) {
								resetFooter(contribList);
							}
						}
					}
				});

		// Comments open the same way whether or not the user is anonymous; onAnonymous simply
		// delegates.
		listViewAdapter.setCommentOnVenderCheckCallBack(new AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				ContribItem contribItem = (ContribItem) context;
				List<ArticleComment> comments = contribItem.getComments();
				UserStat userStat = contribItem.getUserStat();
				String id = contribItem.getId();
				ContribStat stat = contribItem.getStat();
				CommentActivityFactory.start(CommunityActivity.this, comments,
						userStat, id, stat);
			}

			@Override
			public void onAnonymous(Object context) {
				onNotAnonymous(context);
			}
		});

		listViewAdapter
				.setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

					// Keeps the share so onActivityResult can resume it after the SNS binding
					// screen returns with result 1.
					@Override
					public void onNotBind(ShareInfo shareInfo) {
						info4BindSnsForShare = shareInfo;
						SettingSNSConnectionActivity.startForResult(
								CommunityActivity.this.getActivity(),
								REQUEST_BIND_SNS_FOR_SHARE_FLAG);
					}
				});
		//html text click
		listViewAdapter.setNoticeTextOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContribItem contribItem = (ContribItem) v.getTag();
				Article article = contribItem.getArticle();
				Log.d(TAG, "article = " + article);
				// Items without an article do nothing; otherwise the article opens using the
				// article's own action value.
				if (article != null) {
					CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article,
							null);

					int action = article.getAction();
					ArticleActivityFactory.start(CommunityActivity.this,
							"公告", cardMetaAtom, false, false,
							false, true, action);
				}
			}
		});
		
		listViewAdapter.setImageOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag carries the item and the displayed image size, which together build the
				// image URL; sharing in the viewer is allowed unless article sharing is ALL_CLOSE.
				ImageViewTag tag = (ImageViewTag) v.getTag();
				ContribItem contribItem = tag.contribItem;
				String imageId = contribItem.getContent().getImageId();
				String url = ZhiyueUrl.genImageUrl0(imageId, tag.imgWidth, tag.imgHeight);
				boolean share = application.articleShareStat() != ArticleShareStat.ALL_CLOSE;
				ImgViewerActivityFactory.start(CommunityActivity.this, url, contribItem.getId(), contribItem.getTitle(), contribItem.getShareUrl(), share);
			}
		});
		refreshListView.setAdapter(listViewAdapter);
	}

	/**
	 * Null or empty lists show no-data, and exhausted lists show no-more. Otherwise a load-more
	 * listener is installed that returns false while any refresh or load-more is running, or
	 * starts a REMOTE_ONLY page load and returns true.
	 */
	private void resetFooter(ContribList contribList) {
		if (contribList != null) {
			if (contribList.size() == 0) {
				refreshListView.setNoData();
			} else {
				if (contribList.noMore()) {
					refreshListView.setNoMoreData();
				} else {
					refreshListView
							.setMore(new LoadMoreListView.OnLoadMoreListener() {
								@Override
								public boolean onLoadMore() {
									if (headRefreshing
											|| refreshListView.isRefreshing()
											|| refreshListView.isLoadingMore()) {
										return false;
									}
									loadContribList(ExcuteType.REMOTE_ONLY,
											false);
									return true;
								}
							});
				}
			}
		} else {
			refreshListView.setNoData();
		}
	}

	/**
	 * Always closes the pull spinner and clears headRefreshing first. The label is updated only
	 * for remote loads that succeed with at least one item: REMOTE returning 0 items leaves it
	 * alone, and LOCAL_FIRST never updates it.
	 */
	@Override
	public void onLoadNewContrib(ExcuteType ioType, Exception e,
			ContribList contribList) {
		refreshListView.onRefreshComplete();
		headRefreshing = false;
		boolean refreshLastUpdateTime = true;
		switch (ioType) {
		case LOCAL:
		case LOCAL_FIRST:
			refreshLastUpdateTime = false;
			break;
		case REMOTE:
		case REMOTE_ONLY:
			refreshLastUpdateTime = (e == null && contribList != null && contribList
					.size() > 0);
			break;
		case REMOTE_FIRST:
			refreshLastUpdateTime = (e == null && contribList != null && contribList
					.size() > 0);
			break;
		}
		loadNewContribImpl(e, contribList, refreshLastUpdateTime);
	}

	private void startLoginActivity(int requestCode) {
		VipLoginActivity.startForResult(this, requestCode);
	}

	/**
	 * In menu mode the left button toggles the menu; otherwise it acts as back.
	 */
	private void goMenu() {
		if (needMenu) {
			if (menuController != null) {
				menuController.toggleMenu();
			}
		} else {
			finish();
		}
	}

	/**
	 * In menu mode the back key first closes an open menu; if none was open, a second press within
	 * 2000 ms stops the draft upload service and exits through ActivityManager, otherwise a notice
	 * is shown. For example, presses at t and t+1500 exit, while t+2500 only shows the notice
	 * again. The key is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goHome = true;
		if (needMenu && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!(menuController != null && menuController.closeMenu())) {
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					Notice.notifyReadyToExit(this);
					lastBackPressTime = System.currentTimeMillis();
				} else {
					DraftUploadService.stopService(this);
					ActivityManager.getInstance().exit();
				}
			}
		} else {
			goHome = super.onKeyDown(keyCode, event);
		}
		return goHome;
	}

	/**
	 * Starts at 0, so the first back press is always treated as more than 2000 ms after the last.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Logged-in users go straight to the application's post activity; anonymous users get a notice
	 * and the login screen, whose result 1 calls goPost again.
	 */
	private void goPost() {
		VenderLoader
				.checkAnonymous(
						zhiyueModel,
						ExcuteType.LOCAL_FIRST,
						REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG,
						new AnonymousCheckCallback() {

							@Override
							public void onNotAnonymous(Object context) {
								Intent intent = new Intent((Context) context,
										application.getPostNewActivity());
								startActivity(intent);
							}

							@Override
							public void onAnonymous(Object context) {
								notice("必须登录才可以发布讨论");
								startLoginActivity(REQUEST_LOGIN_FOR_POST_FLAG);
							}
						}, this, ((ZhiyueApplication) context
								.getApplicationContext()).isNav());
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		goMenu();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// The post button is hidden when needPost is false; this guard covers any remaining call.
		if (needPost) {
			goPost();
		}
	}

	/**
	 * Header refresh starts only when no pull, load-more or header refresh is running;
	 * headRefreshing is cleared again in onLoadNewContrib.
	 */
	private void onRefresh() {
		if (!headRefreshing && !refreshListView.isRefreshing()
				&& !refreshListView.isLoadingMore()) {
			headRefreshing = true;
			onBeginLoadContrib();
			loadContribList(ExcuteType.REMOTE, true);
		}
	}

	@Override
	public void btnActionHeaderRight1(View view) {
		onRefresh();
	}
}
