/*
 * Chat screen between the signed-in user and one peer, whose id, name, avatar and flags arrive as
 * intent extras. Messages are read from the local LitePal database in pages of twelve through a
 * raw SQL query, drawn by a four-layout adapter, and reloaded whenever EventBus delivers a Message
 * update, a send times out or an upload fails. Text, truth-or-dare questions and answers go
 * straight to WebSocketManager; images and recorded audio are first saved as waiting rows, then an
 * upload token is fetched, the file is uploaded and the saved row is sent by id, and a failure at
 * any of those steps marks the row as an error. Blacklist, hot-user and banned-word checks gate
 * the text, question, album and camera actions. A press-and-hold recorder button drives the
 * recording dialog through a 100 ms polling runnable and a handler.
 */
package com.bridevo.base.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.k;
import com.jayfeng.lesscode.core.p;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.x;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.viewpagerindicator.CirclePageIndicator;
import com.bridevo.base.R;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.AudioManager;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.MessageBusiness;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.BlackToastEvent;
import com.bridevo.base.event.BlackUserEvent;
import com.bridevo.base.event.SendBurnImageEvent;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.MessagePresenter;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.webservices.ItemRequestListener;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.RandomQaJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.UserPowerResponse;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.ChatListViewPullHeader;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.QaOptionsView;
import com.bridevo.base.widget.RecordingDialog;
import com.bridevo.base.widget.emoji.Emoji;
import com.bridevo.base.widget.emoji.EmojiManager;
import com.bridevo.base.widget.emoji.EmojiPagerAdapter;
import com.bridevo.base.widget.popup.BottomPopupWindow;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.litepal.crud.DataSupport;

public class ChatActivity extends ExtendBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/********************************属性***********************************/
	protected BottomPopupWindow bottomp;
	
	/**
	 * Built on demand by uploadHeaderImg; its confirm button dismisses it and opens the image
	 * picker with the avatar request code.
	 */
	CommonDialog updateAvatarDialog;
	
	/**
	 * Bound to HttpClientSpiceService; the question, upload-token, upload, blacklist and power
	 * requests made below all pass it along, and it is handed this activity in onStart and checked
	 * in onStop.
	 */
	protected c_2 spiceManager = new c_2(HttpClientSpiceService.class);

	/**
	 * Filled from the intent in initToClientInfo before any view setup; an empty toClientId makes
	 * onCreate finish, and every EventBus handler compares incoming user ids against it.
	 */
	protected String toClientId;
	protected String toClientName;
	/**
	 * On normal received rows only "1" shows the VIP badge, while recommend rows show it for any
	 * value that is non-empty and not "0".
	 */
	protected String toClientVip;
	protected String toClientImg;
	/**
	 * When true and the user lacks power 4, checkHot blocks sends and opens the VIP dialog
	 * instead.
	 */
	protected boolean toClientHot;
	
	/**
	 * Age, height and address are never shown here; they are only forwarded to the profile screen
	 * by goProfileAcivity.
	 */
	private String toClientAge; //聊天对象的年龄
	private String toClientHeight; //聊天对象的身高
	private String toClientAddr; //聊天对象的地址
	
	/**
	 * Hidden until initCheatReminder shows it 4 s after opening; a tap opens the anti-cheat web
	 * page.
	 */
	protected TextView tipView;
	protected PtrClassicFrameLayout  ptrFrame ;
	protected ChatListViewPullHeader chatListViewPullHeader;
	protected ListView listView;
	protected BaseAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initData; refreshListView and
	 * showOlderMessages clear and refill it in place, so the adapter never needs a new reference.
	 */
	protected List<Message> messages;
	
	protected EditText editView;
	protected Button sendBtn;
	protected ImageButton audioBtn;
	protected ImageButton keyboradBtn;
	protected ImageButton emojiBtn;	
	protected ImageButton addBtn;
	protected ImageButton addInAudioBtn;
	protected ImageButton truthDareBtn;
	protected ImageButton truthDarePrivateBtn;
	protected ImageButton albumBtn;
	protected ImageButton cameraBtn;
	protected ImageButton presentBtn;
	protected View textContainer;
	protected View audioContainer;
	protected Button recorderBtn;
	protected View emojiContainer;
	protected View extendContainer;
	protected View extendEmojiContainer;
		
	protected ViewPager emojiViewPager;
	protected CirclePageIndicator emojiIndicator;
	protected EmojiPagerAdapter emojiPagerAdapter;
	protected List<View> emojiPageViews;
	/**
	 * Updated by the indicator's page-change listener so onItemClick reads the emoji from the grid
	 * on the visible page rather than the first one.
	 */
	protected int currentPageIndex = 0;
	
	/**
	 * Written by initBlackUser, BlackUserEvent and the add/remove blacklist callbacks; checkBlack
	 * reads it before each gated action.
	 */
	protected boolean isBlack = false;
	
	//互动
	protected boolean isAdventure = false;
	
	/**
	 * Holds the 10 s delayed list reloads scheduled after a send or resend; all pending ones are
	 * dropped in onDestroy.
	 */
	protected Handler errorMsgHandler = new Handler();
	
	protected int offset = 0;
	/**
	 * Page size for database reads: the screen opens with the newest 12 rows and each pull-down
	 * asks for 12 more.
	 */
	protected static final int CHAT_LIST_PAGE_LIMIT = 12;
	/**
	 * Rewritten by every getMessagesFromDb call; false once a query returns fewer rows than its
	 * limit, which then blocks further pull-to-refresh.
	 */
	protected boolean hasPreData = true;
	
	/**
	 * Only carries the 4 s cheat-reminder runnable; cleared in onDestroy so the tip is not shown
	 * after the screen is gone.
	 */
	protected Handler cheatHandler = new Handler();
	
	/**
	 * Picker result from onActivityResult; only its first path is ever used.
	 */
	protected ArrayList<String> selectedPaths;
	
	// 列表项布局类型
	protected static final int LAYOUT_TYPE_RECEIVE = 0;
	/**
	 * These values sit in the same order as the layout array given in initData and are read from
	 * each message's local_message; rows saved here for sending use 1.
	 */
	protected static final int LAYOUT_TYPE_SEND = 1;
	protected static final int LAYOUT_TYPE_RECOMMEND = 2;
	protected static final int LAYOUT_TYPE_AVATAR_UPLOAD = 3;
	
	//是否为推荐用户发来的消息
	protected boolean isRecommendUser = false;
	
	/**
	 * The audio icon currently animating; each is set back to its static level image and nulled
	 * when playback completes or another bubble starts playing.
	 */
	protected ImageView sendAudioAnimView; 
	protected ImageView receiveAudioAnimView; 
	
	/**
	 * Created once in onCreate and shown on ACTION_DOWN of the recorder button; recordHandler and
	 * finishRecord update and dismiss it.
	 */
	protected RecordingDialog recordingDialog ;
	
	/**
	 * Touch-coordinate margin above and below the recorder button; with a 120 px tall button, y
	 * below -50 or above 170 counts as a cancel gesture.
	 */
	protected static final int RECORD_DISTANCE_Y_CANCEL = 50;
	/**
	 * Both limits are multiplied by 1000 and compared against System.currentTimeMillis() minus
	 * startTime.
	 */
	protected static final int RECORD_TIME_MAX = 60; //60s
	protected static final int RECORD_TIME_MIN = 1 ; //1s
	
	/**
	 * Shared recorder instance; prepared on touch down, released when a recording ends or is
	 * discarded, and again in onDestroy.
	 */
	protected AudioManager audioManager = AudioManager.getInstance() ;
	/**
	 * Millisecond timestamp of ACTION_DOWN; reset() puts it back to 0.
	 */
	protected long startTime = 0 ;
	/**
	 * Set while the finger is outside the cancel bounds; on release it decides between discarding
	 * and finishing the recording.
	 */
	protected boolean touchToCancel = false ;
	
	/********************************OVERRIDE***********************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Without a stored user there is no sender id for the queries below, so the screen is
		// finished.
		if (Config.getUser(true) == null) {
			finish();
		}
		// Intent extras must be read first because the header, the list queries and the emptiness
		// check all use the peer fields.
		initToClientInfo();
		if (TextUtils.isEmpty(toClientId)) {
			x.a(this, getString(R.string.toast_user_not_exist_text));
			finish();
		} else {
			recordingDialog = new RecordingDialog(this);
			initCustomHeaderView();
			initCustomListViewPullHeader();
			initView();
			initEmojiIndicatorApperance();
			
			// Registers the onEvent handlers below; the matching unregister is in onDestroy.
			EventBus.getDefault().register(this);
			
	        initPullRefreshView();
	        initListener();
	        
	        initLoadingDialog();
	        
	        initCheatReminder();
	        
	        // Database loading, the blacklist request, the emoji pages and the read-state update
	        // run 100 ms later, after the views and listeners above exist; until then adapter and
	        // messages are null, which refreshListView, autoTranscriptMode and onEvent(Message)
	        // check for.
	        new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					initBlackUser();
					initData();
					initEmoji();
					updateReadState();
				}
	        	
	        }, 100);
		}
		
	}

	/**
	 * The override leaves the bundle untouched and does not call super, so nothing is written into
	 * outState from here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (spiceManager.b())
        	spiceManager.c();
        
        // Playback is stopped whenever the screen leaves view, which also resets any animating
        // audio icon.
        stopAudioPlaying();
        
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		// The media player and recorder are freed before the handlers are cleared and the activity
		// is torn down.
		MediaManager.release();
		audioManager.release();
		
		// Pending 10 s list reloads and the cheat reminder would otherwise run against a destroyed
		// activity.
		errorMsgHandler.removeCallbacksAndMessages(null);
		cheatHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		p.b(this, editView);
		
		boolean needSuperCall = true;
		
		// When the emoji or extension panel is open, back only closes it; a second press then
		// leaves the screen.
		if (extendEmojiContainer.getVisibility() == View.VISIBLE) {
			extendEmojiContainer.setVisibility(View.GONE);
			needSuperCall = false;
		}
		
		if (needSuperCall) {
			super.onBackPressed();
		}
	}
	
	/********************************PUBLIC***********************************/
	
	public void onEvent(Message message) {
		// EventBus may call this off the main thread, so the list work is posted to it. The
		// matching row in the current page, found by database id, gets the new status, layout type
		// and time, and refreshListView then reloads the page from the database anyway.
		final Message msg = message;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (messages != null) {
					for (Message saveMsg : messages) {
						if (msg.getId() == saveMsg.getId()) {
							saveMsg.setLocal_status(msg.getLocal_status());
							saveMsg.setLocal_message(msg.getLocal_message());
							saveMsg.setTime(msg.getTime());
						}
					}
				}
				
				refreshListView();
			}
		});
	}
	
	public void onEvent(BlackUserEvent event) {
		// Events for other peers are ignored; only this conversation's blacklist flag is updated.
		if (toClientId.equals(event.getUserId())) {
			isBlack = event.isBlack();
		}
	}
	
	/**
	 * Only shown when the event is about the peer of this screen, centered and raised 100 px.
	 */
	public void onEvent(BlackToastEvent event) {
		if (toClientId.equals(event.getUserId())) {
			Toast toast = Toast.makeText(ChatActivity.this, event.getContent(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
		}
	}
	
	public void onEvent(final UpdateUserPowerEvent event) {
		// The loading dialog is shown only for toast-requesting events, and the success toast at
		// the end is likewise only shown in that case.
		if (event.isToast()) { //是否需要显示toast对话框
			showLoadingDialog(getResources().getString(R.string.updating_your_power));
		}
		
		loadingDialog.setCancelable(true);
		
		UserPresenter.getInstance().getUserPower(spiceManager, new UserPresenter.IUserPower() {
			
			@Override
			public void userPowerCallback(UserPowerResponse response) {
				if (event.isToast()) {
					hideLoadingDialog();
					toast(getResources().getString(R.string.update_your_power_success));
				}
			}
		});
	}
	
	public void onEvent(SendBurnImageEvent event) {
		// Saves the image as a waiting row and starts its token request and upload.
		sendChatImgForLocal(event.getImgPath(), event.isBurn(), event.getPrice());
	}
	
	/********************************INIT***********************************/
	
	// 初始化聊天对象的id、昵称、头像等信息
	private void initToClientInfo() {
		// Keys read here must match those put by callers and by goProfileAcivity; boolean extras
		// fall back to false when absent.
		toClientId = getIntent().getStringExtra("user_id");
		toClientName = getIntent().getStringExtra("user_name");
		toClientVip = getIntent().getStringExtra("user_vip");
		toClientImg = getIntent().getStringExtra("user_img");
		toClientHot = getIntent().getBooleanExtra("user_hot", false);
		isAdventure = getIntent().getBooleanExtra("adventure", false);
		isRecommendUser = getIntent().getBooleanExtra("recomend_user", false);

		toClientAge = getIntent().getStringExtra("user_age");
		toClientHeight = getIntent().getStringExtra("user_height");
		toClientAddr = getIntent().getStringExtra("user_addr");
	}
	
	private void initView() {
		// All widget fields are looked up once here; initListener, initPullRefreshView and
		// initEmojiIndicatorApperance use them and so must run after this.
		tipView = (TextView) ac.a(this, R.id.tip);
		ptrFrame = (PtrClassicFrameLayout) ac.a(this, R.id.fragment_rotate_header_with_listview_frame);
		listView = (ListView) ac.a(this, R.id.listview);
		editView = (EditText) ac.a(this, R.id.edit);
		sendBtn = (Button) ac.a(this, R.id.send);
		audioBtn = (ImageButton) ac.a(this, R.id.audio);
		keyboradBtn = (ImageButton) ac.a(this, R.id.keyborad);
		addBtn = (ImageButton) ac.a(this, R.id.add);
		addInAudioBtn = (ImageButton) ac.a(this, R.id.add_in_audio);
		truthDareBtn = (ImageButton) ac.a(this, R.id.truth_dare);
		truthDarePrivateBtn = (ImageButton) ac.a(this, R.id.truth_dare_private);
		albumBtn = (ImageButton) ac.a(this, R.id.album);
		cameraBtn = (ImageButton) ac.a(this, R.id.camera);
		presentBtn = (ImageButton) ac.a(this, R.id.present);
		recorderBtn = (Button) ac.a(this, R.id.record);
		textContainer = ac.a(this, R.id.text_container);
		audioContainer = ac.a(this, R.id.audio_container);
		extendContainer = ac.a(this, R.id.extend_container);
		extendEmojiContainer = ac.a(this, R.id.extend_emoji_container);
		emojiBtn = (ImageButton) ac.a(this, R.id.emoji);
		emojiContainer = ac.a(this, R.id.emoji_container);
		emojiViewPager = (ViewPager) ac.a(this, R.id.emoji_viewpager);
		emojiIndicator = (CirclePageIndicator) ac.a(this, R.id.emoji_indicator);
		
		headerView.getRightImageView().setImageResource(R.mipmap.nav_btn_more_white_normal);
	}
	
	private void initEmojiIndicatorApperance() {
		emojiIndicator.setRadius(j.a(3));
		emojiIndicator.setPageColor(getResources().getColor(R.color.emoji_indicator_normal));
		emojiIndicator.setFillColor(getResources().getColor(R.color.emoji_indicator_filled));
		emojiIndicator.setStrokeWidth(j.a(0));
	}

    private void initCheatReminder() {
    	// The anti-cheat tip appears 4000 ms after the screen opens; onDestroy removes the
    	// runnable if it has not fired yet.
    	cheatHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				tipView.setVisibility(View.VISIBLE);
			}
    		
    	}, 4000);
    }
    
	protected void initCustomListViewPullHeader() {
		// Created only once so initPullRefreshView always installs the same header instance that
		// later gets showNoDataView.
		if (chatListViewPullHeader == null) {
			chatListViewPullHeader = new ChatListViewPullHeader(this);
		}
	}
	
	protected void initCustomHeaderView() {
		initHeaderView(toClientName, true);
		
		headerView.getRightImageView().setImageResource(R.mipmap.nav_btn_more_white_normal);
		
		// For any peer other than the id "10000" a profile button is added; for "10000" the header
		// is re-initialised with the fixed official name and gets no such button.
		if (!("10000".equals(toClientId))) {
			headerView.showTintRightImageView(R.mipmap.nav_btn_more_normal, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goProfileAcivity();
				}
				
			});
		} else {
			initHeaderView(R.string.chat_official_name, true);
		}
	}

	protected void initPullRefreshView() {
		ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
            	// showOlderMessages returns how many rows were added at the top; selecting that
            	// index keeps the row that was first before the pull in view. With 12 rows shown
            	// and 12 older ones loaded, position 12 is the old first row.
            	int position =  showOlderMessages();
            	adapter.notifyDataSetChanged();
            	
            	listView.setSelection(position);
            	
        		frame.refreshComplete();
        		
        		// After the last older page has been loaded, the header shows its no-data state.
        		if (false == hasPreData) {
        			chatListViewPullHeader.showNoDataView();
        		}
            }

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View headerView) {
				// Pulling is allowed only when the list is at its top and getMessagesFromDb last
				// reported more rows to load.
				boolean b =  PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        headerView);
				if (b && hasPreData) {
					return true;
				} else {
					return false;
				}
			}
        });

        ptrFrame.setHeaderView(chatListViewPullHeader);
        ptrFrame.a(chatListViewPullHeader);
	}
	
	protected void initListener() {
		// Touching the list closes the emoji or extension panel; returning false lets the list
		// still handle the touch and scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				p.b(ChatActivity.this, editView);
				extendEmojiContainer.setVisibility(View.GONE);
				return false;
			}
			
		});
		
		editView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is visible only while the box holds text, even whitespace;
				// onClick trims it and rejects empty content.
				if(s.length()>0){
					sendBtn.setVisibility(View.VISIBLE);
				}else{
					sendBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus scrolls the list to the newest row and closes the panel so it does
				// not sit under the keyboard.
				if(hasFocus){
					autoTranscriptMode();
					extendEmojiContainer.setVisibility(View.GONE);
				}
			}
		});
		
		editView.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		audioBtn.setOnClickListener(this);
		addInAudioBtn.setOnClickListener(this);
		keyboradBtn.setOnClickListener(this);
		emojiBtn.setOnClickListener(this);
		truthDareBtn.setOnClickListener(this);
		truthDarePrivateBtn.setOnClickListener(this);
		albumBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		presentBtn.setOnClickListener(this);
		
		tipView.setOnClickListener(this);
		
		// The recorder button uses a touch listener, not a click listener, because it needs down,
		// move and up events to record and cancel.
		recorderBtn.setOnTouchListener(recorderBtnTouchListener);
	}
	
	protected void initData() {
		// The first page is the newest 12 rows in ascending id order, which also sets hasPreData.
		messages = getMessagesFromDb(CHAT_LIST_PAGE_LIMIT, 0);
		// The four layouts follow the LAYOUT_TYPE order, and the binder below picks its branch
		// from each message's local_message value.
		adapter = com.jayfeng.lesscode.core.c_2.a(this, messages, new int[]{R.layout.activity_chat_received,R.layout.activity_chat_send, R.layout.activity_chat_recommend, R.layout.activity_chat_avatar_upload}, new com.jayfeng.lesscode.core.c_2.a() {

			@Override
			public void a(View convertView, int position, com.jayfeng.lesscode.core.c_2.f holder) {
				final Message message = (Message) adapter.getItem(position);
				final int type = message.getLocal_message();
				
				// Recommend rows are bound by processRecommendItem; avatar-upload rows need
				// nothing bound.
				if (type == LAYOUT_TYPE_RECOMMEND) {
					processRecommendItem(convertView, message);
					return;
				} else if (type == LAYOUT_TYPE_AVATAR_UPLOAD) {
					return;
				}
				
				View container = holder.a(convertView, R.id.container);
				View topSplitLine = holder.a(convertView, R.id.top_split_line);
				TextView timeView = (TextView) holder.a(convertView, R.id.time);
				RelativeLayout bubbleContainer = (RelativeLayout) holder.a(convertView, R.id.bubble_container);
				ImageView avatarView = (ImageView) holder.a(convertView, R.id.avatar);
				ImageView burnView = (ImageView) holder.a(convertView, R.id.burn_view);
				ImageView vipSymbolView = (ImageView) holder.a(convertView, R.id.chat_vip);
				TextView nameView = (TextView) holder.a(convertView, R.id.name);
				TextView contentView = (TextView) holder.a(convertView, R.id.content);
				
				// 聊天记录中每组时间提示
				if (message.getLocal_show_time() == 1) {
					topSplitLine.setVisibility(View.VISIBLE);
					timeView.setVisibility(View.VISIBLE);
					
					// The stored time must be a numeric string; it is parsed to a long before
					// formatting.
					timeView.setText(Config.getDatetime(Long.parseLong(message.getTime())));
				} else {
					topSplitLine.setVisibility(View.GONE);
					timeView.setVisibility(View.GONE);
				}

				// Rows are recycled, so long-click and click state from the previously bound
				// message are cleared before this row's are set.
				container.setOnLongClickListener(null);
				container.setLongClickable(false);
				bubbleContainer.setOnClickListener(null);
				bubbleContainer.setClickable(true);
				
				if (type == LAYOUT_TYPE_SEND) {
					// 发送中的消息不可点击
					if (message.getLocal_status() == Config.MESSAGE_STATUS_WAITING) {
						bubbleContainer.setClickable(false);
					}
					
					nameView.setVisibility(View.GONE);
				} else {
					// Received rows show the peer's name and, only for "1", the VIP badge.
					vipSymbolView.setVisibility("1".equals(toClientVip) ? View.VISIBLE : View.GONE);
					nameView.setText(toClientName);
				}
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
				// Received rows get no avatar margin and the peer's avatar; sent rows get a
				// 10-unit right margin and the cached avatar of the current user.
				if (type == LAYOUT_TYPE_RECEIVE) {
					params.setMargins(0, 0, 0, 0);
					
					// The burn badge shows only on burn messages not yet read, and its images
					// switch to the burned set once local_burn_read is 1.
					boolean isBurn = message.getBurn() == 1 && message.getLocal_burn_read() == 0;
					burnView.setVisibility(isBurn ? View.VISIBLE : View.GONE);
					burnView.setBackgroundResource(message.getLocal_burn_read() == 1 ? R.mipmap.bg_chat_icon_hot_dead : R.drawable.bg_chat_burn);
					burnView.setImageResource(message.getLocal_burn_read() == 1 ? R.mipmap.ic_hot_burned_white : R.mipmap.ic_hot);
					avatarView.setImageBitmap(null);
					// Without a peer image the default header drawable is loaded; the avatar is
					// cleared first so a recycled row never flashes another user's picture.
					if (!TextUtils.isEmpty(toClientImg)) {
						String url = WebConfig.sDomainMuaiImage + toClientImg;
						WebConfig.showImageViewWithUrlByWidth(url, avatarView, Config.IMAGE_AVATAR_CHAT_WIDTH, Config.getAvatarImageOptions(Config.getRevertSex()));
					} else {
						d_2.a().a("drawable://" + R.drawable.ic_default_header, avatarView, Config.getAvatarImageOptions(Config.getRevertSex()));
					}
				} else {
					params.setMargins(0, 0, j.a(10), 0);
					avatarView.setImageBitmap(null);
					avatarView.setImageBitmap(Config.getCacheUserHeader(true));
				}
				avatarView.setLayoutParams(params);
				
				// Background and gravity are chosen before the media-specific content so the
				// bubble matches burn and read state.
				adjustItemUI(type, message, contentView, bubbleContainer);
				
				processListItemByMediaType(message, type, convertView, holder);
				
				// Tap handling is picked in order: a failed sent row resends, a sent row with code
				// "100" opens the profile, a sent row with code "210" opens the VIP dialog, and
				// all other rows play or open their media and may open the burn viewer.
				if (type == LAYOUT_TYPE_SEND && message.getLocal_status() == Config.MESSAGE_STATUS_ERROR) {
					// 发送失败，点击重发
					bubbleContainer.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							itemErrorClick(message, message.getMedia());
						}
						
					});
				} else if (type == LAYOUT_TYPE_SEND && "100".equals(message.getCode())) {
					bubbleContainer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							goProfileAcivity();
						}
						
					});
				} else if (type == LAYOUT_TYPE_SEND && "210".equals(message.getCode())) {
					bubbleContainer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showOpenVipDialog(message);
						}
						
					});
				} else {
					bubbleContainer.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							processMediaClick(view, message, type);
							processBurnClick(message);
						}
					});
				}
				
				// setOnClickListener makes the bubble clickable again, so a sending row is reset here.
				if (type == LAYOUT_TYPE_SEND && message.getLocal_status() == Config.MESSAGE_STATUS_WAITING) {
					bubbleContainer.setClickable(false);
				}
				
				// Only received rows offer delete by long press; the popup carries this message
				// back through setRemark.
				if (type == LAYOUT_TYPE_RECEIVE) {
					container.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View view) {
							String[] words = new String[] { getString(R.string.conversation_delete_chat_message_text) };
							
							bottomp = new BottomPopupWindow(ChatActivity.this, words, new BottomPopupWindow.OnRemarkClickListener() {
								
								@Override
								public void onItemClick(Message remark, int index) {
									// 删除对话
									if (index == 0) {
										deleteMessage(remark);
									}
									
									if (bottomp != null && bottomp.isShowing()) {
										bottomp.hide();
									}
								}
							});
					        
							bottomp.show();
							
							bottomp.setRemark(message);
							
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
			}
		});
		
		listView.setAdapter(adapter);
		// Opens at the newest row, the last index of the ascending list.
		listView.setSelection(adapter.getCount() - 1);
	}

	/********************************PROTECTED***********************************/
	
	final void goProfileAcivity () {
		// The target activity comes from a string resource, and all peer fields, including those
		// only read from the intent, are forwarded with fromChat set.
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getString(R.string.class_profile_activity));
		intent.putExtra("user_id", toClientId);
		intent.putExtra("user_name", toClientName);
		intent.putExtra("user_img", toClientImg);
		intent.putExtra("user_age", toClientAge);
		intent.putExtra("user_height", toClientHeight);
		intent.putExtra("user_addr", toClientAddr);
		intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
        intent.putExtra("fromChat", true);
		startActivity(intent);
	}
	
	/**
	 * Recommend rows have their own layout: avatar, name, VIP badge, a reason built from a fixed
	 * string plus the message content, and a tip from alt when present; tapping the avatar opens
	 * the profile.
	 */
	protected void processRecommendItem(View view, final Message message) {
		RoundedImageView avatar = (RoundedImageView) ac.a(view, R.id.recommend_avatar);
		TextView nameView = (TextView) ac.a(view, R.id.recommend_name);
		TextView reasonView = (TextView) ac.a(view, R.id.recommend_reason);
		TextView tipTextView = (TextView) ac.a(view, R.id.recommend_tip);
		ImageView vipSymbolView = (ImageView) ac.a(view, R.id.vip);
		
		if (!TextUtils.isEmpty(toClientVip) && !"0".equals(toClientVip)) {
			vipSymbolView.setVisibility(View.VISIBLE);
		} else {
			vipSymbolView.setVisibility(View.GONE);
		}
		
		String url = WebConfig.sDomainMuaiImage + toClientImg;
		
		d_2.a().a(
				WebConfig.getSuitableImageUrlByWidth(url, Config.IMAGE_AVATAR_CHAT_WIDTH),
				avatar, 
				Config.getAvatarImageOptions(Config.getRevertSex()));
		
		nameView.setText(toClientName);
		reasonView.setText(getString(R.string.chat_recommend_reason_text) + message.getContent());
		
		if (!TextUtils.isEmpty(message.getAlt())) {
			tipTextView.setText(message.getAlt());
		}
		
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goProfileAcivity();
			}
			
		});
	}

	/**
	 * Every branch sets the visibility of all five areas (text, image, audio, options and present)
	 * because rows are reused between media types.
	 */
	protected void processListItemByMediaType(final Message message, int type, View view, com.jayfeng.lesscode.core.c_2.f holder) {
		TextView contentView = (TextView) holder.a(view, R.id.content);
		ImageView imageView = (ImageView) holder.a(view, R.id.image);
		View audioView = (View) holder.a(view, R.id.audio_container);
		TextView audioSizeView = (TextView) holder.a(view, R.id.audio_size);
		QaOptionsView optionView = (QaOptionsView) holder.a(view, R.id.qa_options_container);
		
		ImageView presentImageView = (ImageView) holder.a(view, R.id.present_image);
		TextView presentNameView = (TextView) holder.a(view, R.id.present_name);
		View presentContainerView = (View) holder.a(view, R.id.present_container);
		Button presentReceiveBtn = (Button) holder.a(view, R.id.present_receive);
		
		String media = message.getMedia();
		if ("image".equals(media)) {
			// An image is drawn for code "202" or any non-burn message; other burn images are
			// shown only as a text line.
			if ("202".equals(message.getCode()) || message.getBurn() != 1) {
				int editSize = j.a(100);
				
				String path = WebConfig.sDomainMuaiImage + message.getContent();
				String url = WebConfig.getSuitableImageUrlByWidth(path, editSize);
				
				// A local file path, kept while an upload is pending, is preferred over the remote
				// URL sized to 100 units.
				url = TextUtils.isEmpty(message.getLocal_img()) ? url : "file://" + message.getLocal_img();
				
				processMessageImageDisplay(url, imageView);

				contentView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				audioView.setVisibility(View.GONE);
				optionView.setVisibility(View.GONE);
				presentContainerView.setVisibility(View.GONE);
			} else {
				// The highlighted part is the "destroyed" text padded with full-width spaces, or
				// the tap-to-destroy text while the message is unread; its position in the
				// formatted string bounds the size span.
				String destroyText = "　" + getString(R.string.chat_content_destroy_text) + "　";
				if (message.getLocal_burn_read() != 1) {
					destroyText = getString(R.string.chat_click_content_destroy_text);
				}
				String content = String.format(getString(R.string.chat_burn_image_text), destroyText);
				int start = content.indexOf(destroyText);
				int end = start + destroyText.length();
				SpannableString spanStr = new SpannableString(content);
				
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(j.a(14));
				// 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either end does not take the
				// larger size.
				spanStr.setSpan(sizeSpan, start, end, 33);
				
				contentView.setText(spanStr);
				
				contentView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				audioView.setVisibility(View.GONE);
				optionView.setVisibility(View.GONE);
				presentContainerView.setVisibility(View.GONE);
			}
		} else if ("audio".equals(media)) {
			contentView.setText(EmojiManager.getInstance().getExpressionString(this, message.getContent()));
			
			contentView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			audioView.setVisibility(View.VISIBLE);
			optionView.setVisibility(View.GONE);
			presentContainerView.setVisibility(View.GONE);
			
			// The stored local length is the fallback and a parseable duration string overrides
			// it; the value is shown in whole seconds, so 4500 becomes 4".
			long duration = message.getLocal_audio_size();
			if (!TextUtils.isEmpty(message.getDuration())) {
				try {
					duration = Long.parseLong(message.getDuration());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (duration > 0) {
				audioSizeView.setText(duration / 1000 + "\"");
				audioSizeView.setVisibility(View.VISIBLE);
			} else {
				audioSizeView.setVisibility(View.GONE);
			}
			
			// With no local file yet, a silent download starts; its callback saves the path and
			// length, so each bind of this row starts another download until that path is stored.
			if (TextUtils.isEmpty(message.getLocal_audio())) {
				String sound = message.getContent();
				downloadMeAudio(WebConfig.sDomainMuaiSound + sound, message.getId(), false);
			}
		} else if ("qa".equals(media)) {
			contentView.setText(EmojiManager.getInstance().getExpressionString(this, message.getContent()));
			
			contentView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			audioView.setVisibility(View.GONE);
			optionView.setVisibility(View.VISIBLE);
			presentContainerView.setVisibility(View.GONE);
			
			// Old option views from a reused row are removed before new options, if any, are
			// added.
			optionView.removeAllViews();
			if (!TextUtils.isEmpty(message.getOptions())) {
				// Tapping an option sends it as an answer through sendOptionMessage, which refuses
				// a second answer to the same question id.
				optionView.setOptionClickListener(new QaOptionsView.OnQaOptionListener() {
					
					@Override
					public void onQaOptionClicked(String content, boolean isFree, int id) {
						sendOptionMessage(content, isFree, id);
					}
					
				});
				optionView.setOptions(message.getOptions());
			}
			
		} else if ("flower".equals(media)) {
			WebConfig.showImageViewWithUrlByWidth(WebConfig.sDomainMuaiManage + message.getPresent_img(), presentImageView,
					j.a(60), Config.getPresentImageOptions());
			
			contentView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			audioView.setVisibility(View.GONE);
			optionView.setVisibility(View.GONE);
			presentContainerView.setVisibility(View.VISIBLE);
			
			// Received presents (layout 0) say "sent to you" and offer a receive button until
			// HelloBusiness reports this present id as already received.
			if (type == 0) {
				presentNameView.setText(String.format(getString(R.string.chat_send_to_you_text), message.getPresent_name()));
					
				if (HelloBusiness.isReceived(toClientId, Config.getUserId(), message.getPresent_upid())) {
					presentReceiveBtn.setVisibility(View.GONE);
				} else {
					presentReceiveBtn.setVisibility(View.VISIBLE);
					processPresentReceive(presentReceiveBtn, message);
				}
			} else {
				presentNameView.setText(String.format(getString(R.string.chat_send_to_ta_text), message.getPresent_name()));
			}
			
		} else {
			String content = message.getContent();
			
			contentView.setText(EmojiManager.getInstance().getExpressionString(this, content));
			
			contentView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			audioView.setVisibility(View.GONE);
			optionView.setVisibility(View.GONE);
			presentContainerView.setVisibility(View.GONE);
		}
	}
	
	protected void adjustItemUI(int type, Message message, TextView contentView, RelativeLayout bubbleContainer) {
		// Burn messages are centered and, once read, get gray bubbles; sent unread or normal
		// bubbles use a tinted drawable built from the normal send background and the item tint
		// color list.
		if (message.getBurn() == 1) {
			contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			contentView.setGravity(Gravity.LEFT);
		}
		
		if (message.getBurn() == 1 && message.getLocal_burn_read() == 1) {
			if (type == LAYOUT_TYPE_RECEIVE) {
				bubbleContainer.setBackgroundResource(R.drawable.bg_chat_receive_gray);
			} else if (type == LAYOUT_TYPE_SEND) {
				bubbleContainer.setBackgroundResource(R.drawable.bg_chat_send_gray);
			}
		} else {
			if (type == LAYOUT_TYPE_RECEIVE) {
				bubbleContainer.setBackgroundResource(R.drawable.bg_chat_receive);
			} else if (type == LAYOUT_TYPE_SEND) {
				Drawable tempDrawable = getResources().getDrawable(R.drawable.bg_chat_send_normal);
				ColorStateList tempColor = getResources().getColorStateList(R.color.global_item_drawable_tint_color);
				bubbleContainer.setBackgroundDrawable(k.a(tempDrawable, tempColor));
			}
		}
	}

	protected void processMessageImageDisplay(String uri, ImageView imageView) {
		// Loads with the chat image options and a listener that overrides nothing.
		d_2.a().a(uri, imageView, Config.getChatMessageImageOptions(), new SimpleImageLoadingListener() {
			
		});
	}

	protected void processMediaClick(View view, Message message, int type) {
		// Only audio and image bubbles react; text, question and present bubbles do nothing here.
		if ("audio".equals(message.getMedia())) {
			itemAudioClick(view, message, type);
		} else if ("image".equals(message.getMedia())) {
			itemImageClick(message);
		}
	}
	
	protected void processBurnClick(Message message) {
		// The burn viewer opens only for a burn message whose local_status equals 1 and that has
		// not been read yet; the whole message travels as a serializable extra.
		if (message.getBurn() == 1 && message.getLocal_status() == 1 && message.getLocal_burn_read() == 0) {
			Intent intent = new Intent(this, BurnImageViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("burn_message", message);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	protected void processPresentReceive(Button receiveBtn, final Message message) {
		receiveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				showLoadingDialog(getString(R.string.receiving_hello));
				HelloBusiness.receive(spiceManager, new HelloBusiness.IReceive() {

					@Override
					public void processReceiveResponse(StringJson response) {
						hideLoadingDialog();
						
						// Only code 200 counts as received; the list reload then rebinds the row,
						// which re-asks HelloBusiness and hides the button.
						if (response != null && response.getCode() == 200) {
							refreshListView();
						} else {
							x.a(v.getContext(), getString(R.string.toast_hello_receive_error_text));
						}
					}
					
				}, toClientId, message.getPresent_upid());
			}
		});
	}
	
	protected void itemAudioClick(View view, Message message, int type) {
		// Any icon still animating from an earlier bubble is reset first so only one bubble
		// animates at a time.
		if (sendAudioAnimView != null) {
			sendAudioAnimView.setImageResource(R.mipmap.ic_chat_send_playing_level);
			sendAudioAnimView = null;
		}
		
		if (receiveAudioAnimView != null) {
			receiveAudioAnimView.setImageResource(R.mipmap.ic_chat_receive_playing_level);
			receiveAudioAnimView = null;
		}
		
		
		AnimationDrawable anim = null;
		if (type == LAYOUT_TYPE_SEND) {
			sendAudioAnimView = (ImageView) ac.a(view, R.id.audio_view);
			sendAudioAnimView.setImageResource(R.drawable.ic_chat_send_playing_anim);
			anim = (AnimationDrawable) sendAudioAnimView.getDrawable();
		} else {
			receiveAudioAnimView = (ImageView) ac.a(view, R.id.audio_view);
			receiveAudioAnimView.setImageResource(R.drawable.ic_chat_receive_playing_anim);
			anim = (AnimationDrawable) receiveAudioAnimView.getDrawable();
		}
		
		// The animation starts before the file is found, so it also runs during a download.
		anim.start();
		
		String sound = message.getContent();
		String url = WebConfig.sDomainMuaiSound + sound;
		
		File audio = null;
		
		// The file is looked up in order: the saved local path if it exists, then the cache for
		// the URL; only when both miss is it downloaded with autoplay.
		if (!(TextUtils.isEmpty(message.getLocal_audio()))) {
			audio = new File(message.getLocal_audio());
		}
		
		if (audio == null || !audio.exists()) {
			audio = AudioDownload.local(url);
		}
		
		if (audio != null) {
			checkAudioFile(audio);
		} else {
			downloadMeAudio(url, message.getId(), true);
		}
	}
	
	protected void itemImageClick(Message message) {
		// Builds a gallery of the non-burn image messages in the loaded page. With rows [image A,
		// burn image, text, image B] and B tapped, paths are [A, B] and selected is 1; an empty or
		// unmatched guid leaves selected at 0.
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		int selected = 0;
		for (int index = 0; index < messages.size(); index ++) {
			if ("image".equals(messages.get(index).getMedia())) {
				if (messages.get(index).getBurn() == 1) {
					continue;
				}
				
				paths.add(messages.get(index).getContent());
				ids.add(messages.get(index).getGuid());
				
				// 找到当前点击到的图片位置
				if (!TextUtils.isEmpty(message.getGuid()) && message.getGuid().equals(messages.get(index).getGuid())) {
					selected = paths.size() - 1;
				}
			}
		}
		
		Intent intent = new Intent(this, MeAlbumGalleryActivity.class);
		intent.putStringArrayListExtra("album_list", paths);
		intent.putStringArrayListExtra("album_list_ids", ids);
		intent.putExtra("album_list_pos", selected);
		intent.putExtra("album_from", "chat");
		
		startActivity(intent);
	}
	
	/**
	 * A resend marks the row waiting with the current time in seconds and saves it before anything
	 * is sent, so the list shows it as pending.
	 */
	protected void itemErrorClick(Message message, String media) {
		if ("image".equals(media)) {
			message.setLocal_status(Config.MESSAGE_STATUS_WAITING);
			message.setTime(System.currentTimeMillis() / 1000 + "");
			message.update(message.getId());
			
			// 如果发送的是已经成功上传并存入数据库的图片
			if (!TextUtils.isEmpty(message.getContent()) && !"0".equals(message.getContent())) {
				message.setGuid(UUID.randomUUID().toString());
				message.update(message.getId());
				WebSocketManager.sendMessage(message, true);
			} else {
				requestTokenAndUploadForImage(message.getLocal_img(), message.getId());
			}
		} else if ("audio".equals(media)) {
			message.setLocal_status(Config.MESSAGE_STATUS_WAITING);
			message.setTime(System.currentTimeMillis() / 1000 + "");
			message.update(message.getId());
			// 如果发送的是已经成功上传并存入数据库的语音
			if (!TextUtils.isEmpty(message.getContent()) && !"0".equals(message.getContent())) {
				message.setGuid(UUID.randomUUID().toString());
				message.update(message.getId());
				WebSocketManager.sendMessage(message, true);
			} else {
				requestTokenAndUploadForAudio(new File(message.getLocal_audio()).getName(), message.getLocal_audio(), message.getId());
			}
		} else {
			message.setLocal_status(Config.MESSAGE_STATUS_WAITING);
			message.setTime(System.currentTimeMillis() / 1000 + "");
			message.update(message.getId());
			WebSocketManager.sendMessage(message, true);
		}
		// The 10 s reload below refreshes the row from the database, so a resend that failed again
		// shows its error state.
		adapter.notifyDataSetChanged();
		
		// set timer
		errorMsgHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshListView();
			}
			
		}, 10 * 1000);
	}
	
	/**
	 * onBackgroundToCheck true means the user tapped the bubble: the file is checked and played,
	 * and the list is refreshed on the main thread after saving; false only stores the path and
	 * length.
	 */
	protected void downloadMeAudio(final String url, final int id, final boolean onBackgroundToCheck) {
		AudioDownload.download(url, new AudioDownload.AudioDownloadCallback() {
			
			@Override
			public void audioDownloadResult(File audio) {
				if (onBackgroundToCheck) {
					checkAudioFile(audio);
				}
				
				// 下载的语音有效时，把本地路径和时长存入数据库
				if (AudioDownload.check(audio)) {
					final long audioSize = MediaUtil.getMediaDuration(audio.getPath());
					
					Message message = DataSupport.find(Message.class, id);
					if (message == null) {
						return;
					}
					message.setLocal_audio_size(audioSize);
					message.setLocal_audio(AudioDownload.path(url));
					message.save();
					
					if (onBackgroundToCheck) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		});
	}
	
	private void uploadHeaderImg(User user) {
		// Returns early only when the stored day-of-month equals today and the user sex is "1";
		// otherwise today is stored and, if the user has no image, the upload prompt opens. With
		// 14 stored and today 14, sex "1" returns, any other sex continues.
		String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
		if(!TextUtils.isEmpty(Config.getDay()) && Config.getDay().equals(day) && "1".equals(Config.getUserSex())){
			return;
		}
		
		Config.setDay(day);
		
		if(TextUtils.isEmpty(user.getImg())){
			updateAvatarDialog = new CommonDialog(ChatActivity.this);
			updateAvatarDialog.setTitle(getString(R.string.dialog_upload_head_text));
			updateAvatarDialog.setContent(getString(R.string.dialog_upload_head_tip_text));
			updateAvatarDialog.setConfirmText(getString(R.string.dialog_upload_head_text));
			updateAvatarDialog.setConfirmOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					updateAvatarDialog.dismiss();
					
					Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
			    	intent.putExtra("show_camera", false);
			        intent.putExtra("select_count_mode", 0);
			        startActivityForResult(intent, Config.INTENT_REQUEST_CODE_IMAGE);
				}
				
			});
			updateAvatarDialog.show();
		}
	}
	
	protected void checkAudioFile(final File audio) {
		// Runs on the main thread because it may be called from the download callback.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!AudioDownload.check(audio)) {
					x.a(ChatActivity.this, getString(R.string.toast_audio_file_invalid_error_text));
				} else {
					// On completion the send icon is reset if set, otherwise the receive icon;
					// only when neither is set is the player released.
					MediaManager.playSound(audio.toString(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (sendAudioAnimView != null) {
								sendAudioAnimView.setImageResource(R.mipmap.ic_chat_send_playing_level);
								sendAudioAnimView = null;
								return;
							}
							
							if (receiveAudioAnimView != null) {
								receiveAudioAnimView.setImageResource(R.mipmap.ic_chat_receive_playing_level);
								receiveAudioAnimView = null;
								return;
							}
							
							MediaManager.release();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Variant for a message id: an invalid file is deleted and, when the id is not -1, the row is
	 * re-read and its audio downloaded again; a valid file is played only when autoPlay is set.
	 */
	protected void checkAudioFile(final File audio, final int messageId, final boolean autoPlay) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!AudioDownload.check(audio)) {
					x.a(ChatActivity.this, getString(R.string.toast_audio_file_invalid_error_text));
					
					try {
						audio.delete();
						
						if (messageId != -1) {
							Message message = DataSupport.find(Message.class, messageId);
							if (message != null) {
								downloadMeAudio(WebConfig.sDomainMuaiSound + message.getContent(), messageId, autoPlay);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (autoPlay) {
						MediaManager.playSound(audio.toString(), new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (sendAudioAnimView != null) {
									sendAudioAnimView.setImageResource(R.mipmap.ic_chat_send_playing_level);
									sendAudioAnimView = null;
									return;
								}
								
								if (receiveAudioAnimView != null) {
									receiveAudioAnimView.setImageResource(R.mipmap.ic_chat_receive_playing_level);
									receiveAudioAnimView = null;
									return;
								}
								
								MediaManager.release();
							}
						});
					}
				}				
			}
			
		});
	}
	
	/**
	 * One seven-column GridView page is built per emoji group; this activity handles item clicks,
	 * so onItemClick must read from the page at currentPageIndex.
	 */
	protected void initEmoji() {
		List<List<Emoji>> emojiScope = EmojiManager.getInstance().getEmojis(this);
		emojiPageViews = new ArrayList<View> ();
		for (int index = 0; index < emojiScope.size(); index ++) {
			final List<Emoji> emojis = emojiScope.get(index);
			GridView gridView = new GridView(this);
			
			gridView.setOnItemClickListener(this);
			gridView.setNumColumns(7);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(j.a(24));
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 0, 5, 0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setGravity(Gravity.CENTER);
			gridView.setAdapter(com.jayfeng.lesscode.core.c_2.a(ChatActivity.this, emojis, R.layout.widget_emoji_grid_item, new com.jayfeng.lesscode.core.c_2.a() {

				@Override
				public void a(View view, int position, com.jayfeng.lesscode.core.c_2.f holder) {
					ImageView icon = (ImageView) holder.a(view, R.id.ItemImage);
					Emoji emoji = emojis.get(position);
					icon.setImageResource(emoji.getId());
				}
				
    		}));
			
			emojiPageViews.add(gridView);
		}
		
		emojiPagerAdapter = new EmojiPagerAdapter(emojiPageViews);
		emojiViewPager.setAdapter(emojiPagerAdapter);
		emojiIndicator.setViewPager(emojiViewPager);
		emojiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentPageIndex = position;
			}
			
		});
	}

	/********************************IMPLEMENTS***********************************/
	
	@Override
	public void onClick(View view) {
		int resId = view.getId();
		
		if (resId == R.id.send) {
			// Each send path stops playback first so audio does not keep playing over new content.
			stopAudioPlaying();
			
			// Blacklist, hot-user, empty and banned-word checks run in this order, and the first
			// one that fails stops the send.
			if (checkBlack()) {
				return;
			}
			
			if (checkHot()) {
				return;
			}
			
			String content = editView.getText().toString().trim();
			
			if (TextUtils.isEmpty(content)) {
				x.a(this, getResources().getString(R.string.chat_message_empty));
				return;
			}
			
			if (checkIllegalWord(content)) {
				return;
			}
			
			// The text row is built but not saved here; WebSocketManager.sendMessage receives it
			// directly.
			Message message = new Message();
			message.setType("message");
			message.setContent(content);
			message.setTo_client_id(toClientId);
			message.setImg(toClientImg);
			message.setUser_name(toClientName);
			
			// The time header is shown when the last message is more than five minutes old, per
			// MessageBusiness.
			if (MessageBusiness.isLastTimeAboveFiveMinute(messages)) {
				message.setLocal_show_time(1);
			} else {
				message.setLocal_show_time(0);
			}
			
			if (isRecommendUser) {
				message.setLocal_recommend_user(1);
			}
			
			WebSocketManager.sendMessage(message);
			
			editView.setText("");
			
			// 如果超过10s没有发送成功，自动刷新列表用于更新发送错误状态
			errorMsgHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshListView();
				}
				
			}, 10 * 1000);
		} else if (resId == R.id.edit) {
			autoTranscriptMode();
			
			extendEmojiContainer.setVisibility(View.GONE);
		} else if (resId == R.id.add || resId == R.id.add_in_audio) {
			event("chat_extend");
			p.b(this, editView);
			textContainer.setVisibility(View.VISIBLE);
			audioContainer.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.GONE);
			extendContainer.setVisibility(View.VISIBLE);
			extendEmojiContainer.setVisibility(View.VISIBLE);
			// The list is scrolled to the bottom right away and again 100 ms after the panel is
			// shown.
			extendEmojiContainer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					autoTranscriptMode();
				}
				
			}, 100);
			
			autoTranscriptMode();
		} else if (resId == R.id.keyborad) {
			editView.requestFocus();
			p.a(this, editView);
			textContainer.setVisibility(View.VISIBLE);
			audioContainer.setVisibility(View.GONE);
			extendEmojiContainer.setVisibility(View.GONE);
		} else if (resId == R.id.audio) {
			event("chat_audio");
			p.b(this, editView);
			textContainer.setVisibility(View.GONE);
			audioContainer.setVisibility(View.VISIBLE);
			extendEmojiContainer.setVisibility(View.GONE);
		} else if (resId == R.id.emoji ) {
			event("chat_emoji");
			// A second tap while the emoji page is open switches back to the keyboard; otherwise
			// the extension panel is hidden and the emoji page shown.
			if (extendEmojiContainer.getVisibility() == View.VISIBLE && emojiContainer.getVisibility() == View.VISIBLE) {
				editView.requestFocus();
				p.a(this, editView);
				extendEmojiContainer.setVisibility(View.GONE);
			} else {
				p.b(this, editView);
				extendContainer.setVisibility(View.GONE);
				emojiContainer.setVisibility(View.VISIBLE);
				extendEmojiContainer.setVisibility(View.VISIBLE);
				extendEmojiContainer.postDelayed(new Runnable() {
				
					@Override
					public void run() {
						autoTranscriptMode();
					}
				
				}, 100);
			}
			
			autoTranscriptMode();
		} else if (resId == R.id.truth_dare) {
			event("chat_extend_adventure");
			// Only the public question button runs the avatar upload prompt, and it does so before
			// the blacklist and hot checks.
			uploadHeaderImg(Config.getUser());
			stopAudioPlaying();
			
			if (checkBlack()) {
				return;
			}
			
			if (checkHot()) {
				return;
			}
			
			truthDare(false);
		} else if (resId == R.id.truth_dare_private) {
			event("chat_extend_adventure_private");
			
			stopAudioPlaying();
			
			if (checkBlack()) {
				return;
			}
			
			if (checkHot()) {
				return;
			}
			
			truthDare(true);
		} else if (resId == R.id.album) {
			event("chat_extend_album");
			
			stopAudioPlaying();
			
			if (checkBlack()) {
				return;
			}
			
			if (checkHot()) {
				return;
			}
			
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
	        intent.putExtra("show_camera", false);
	        intent.putExtra("select_count_mode", 0);
	        // Album and camera share the album request code; the picked image then goes to the
	        // burn edit screen from onActivityResult.
	        startActivityForResult(intent, Config.INTENT_REQUEST_CODE_ALBUM);
		} else if (resId == R.id.camera) {
			event("chat_extend_camera");
			
			stopAudioPlaying();
			
			if (checkBlack()) {
				return;
			}
			
			if (checkHot()) {
				return;
			}
			
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
	        intent.putExtra("show_camera", true);
	        intent.putExtra("only_camera", true);
	        intent.putExtra("select_count_mode", 0);
	        startActivityForResult(intent, Config.INTENT_REQUEST_CODE_ALBUM);
		} else if (resId == R.id.present) {
			event("chat_extend_present");
			
			// Opening the present mall is not gated by the blacklist or hot checks.
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getString(R.string.class_present_mall_activity));
			intent.putExtra("user_id", toClientId);
			intent.putExtra("user_img", toClientImg);
			intent.putExtra("user_name", toClientName);
			startActivity(intent);
		} else if (resId == R.id.tip) {
			event("profile_tip_top");
			
			Intent intent = IntentHelper.getWebViewIntent(this);
			intent.putExtra("url", WebConfig.getAntiCheatUrl());
			startActivity(intent);
		}
	}

	protected void sendOptionMessage(String option, boolean isFree, int questionId) {
		if (checkBlack()) {
			return;
		}
		
		// Each question id is answered once per peer; the reply is recorded right after sending so
		// a second tap only shows a toast.
		if (!MessagePresenter.getInstance().isQaReplied(toClientId, questionId)) {
			Message message = new Message();
			message.setType("message");
			message.setContent(option);
			message.setTo_client_id(toClientId);
			message.setImg(toClientImg);
			message.setUser_name(toClientName);
			message.setMedia("answer");
			
			if (MessageBusiness.isLastTimeAboveFiveMinute(messages)) {
				message.setLocal_show_time(1);
			} else {
				message.setLocal_show_time(0);
			}
			
			WebSocketManager.sendMessage(message);
			MessagePresenter.getInstance().addQaReplied(toClientId, questionId);
			stopAudioPlaying();
		} else {
			toast(getString(R.string.toast_already_anwser_text));
		}
		
	}
	
	protected void truthDare(boolean isPrivate) {
		// The order matters: a private question first needs power 22, then the per-peer limit is
		// checked, then a private question needs the peer's consent, and only then is a question
		// fetched.
		if (isPrivate && !Config.haveUserPower(22)) {
			showVipCommonDialog(getString(R.string.dialog_private_truth_condition_text), "private");
			return;
		}

		// 真心话数量受限
		if (MessagePresenter.getInstance().isQaLimited(toClientId)) {
			toast(getString(R.string.toast_truth_more_tip_text));
			return ;
		}
		
		// 私密真心话需要对方先同意
		if (isPrivate && !MessagePresenter.getInstance().isPrivateQaAgreed(toClientId)) {
			toast(getString(R.string.toast_private_truth_condition_text));
			// Without consent a consent request is sent instead, and it counts against the
			// question limit.
			WebSocketManager.sendPrivateAgreeQa(toClientId, toClientImg, toClientName, MessageBusiness.isLastTimeAboveFiveMinute(messages));
			
			MessagePresenter.getInstance().addQaLimit(toClientId);
			
			return;
		}
		
		//发送真心话信息，不分公开和私密真心话，只有文字不同
		
		loadingDialog.setLoadingText(getString(R.string.dialog_creating_truth_text) + "...");
		showLoadingDialog();
		loadingDialog.setCancelable(true);
		
		// The request asks for a random question for this peer, private or public; the loading
		// dialog can be cancelled.
		JsonRequest<RandomQaJson> qaRequest = new JsonRequest<RandomQaJson>(RandomQaJson.class);
        qaRequest.setUrl(WebConfig.getRandomQA_new(toClientId, isPrivate));
        
		spiceManager.a(qaRequest,
                   new ItemRequestListener<RandomQaJson>() {
                       @Override
                       public void onRequestFailure(SpiceException e) {
                    	   // A failed request only hides the loading dialog; nothing is sent.
                    	   hideLoadingDialog();
                       }

                       @Override
                       public void onRequestSuccess(RandomQaJson response) {
                    	   hideLoadingDialog();
                    	   if (response.getCode() == 200) {
                    		   // Code 200 with no question or no options means none are left.
                    		   if (response.getQa() == null || TextUtils.isEmpty(response.getQa().getOptions())) {
                    			   x.a(ChatActivity.this, getString(R.string.toast_truth_is_over_text));
								} else {
									Message message = new Message();
									message.setType("message");
									message.setContent(response.getQa().getContent());
									message.setTo_client_id(toClientId);
									message.setImg(toClientImg);
									message.setUser_name(toClientName);
									message.setQa_id(response.getQa().getId());
									message.setMedia("qa");
									message.setOptions(response.getQa().getOptions());
									
									if (MessageBusiness.isLastTimeAboveFiveMinute(messages)) {
										message.setLocal_show_time(1);
									} else {
										message.setLocal_show_time(0);
									}
									
									WebSocketManager.sendMessage(message);
								}
                    	   } else {
							// Code 203 shows the limit toast, code 350 the VIP toast, and any
							// other code passes the server's message to x.a.
							switch (response.getCode()) {
							case 203:
								Toast.makeText(ChatActivity.this, getString(R.string.toast_truth_more_tip_text), Toast.LENGTH_SHORT).show();
								break;
							case 350:
								Toast.makeText(ChatActivity.this, getString(R.string.toast_open_vip_truth_tip_text), Toast.LENGTH_SHORT).show();
								break;
							default:
								x.a(ChatActivity.this, response.getMessage());
								break;
							}
						}
                       }
                   });
    
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//　获取当前页，并从当前页获取Item
		Emoji emoji = (Emoji) ((GridView)emojiPageViews.get(currentPageIndex)).getAdapter().getItem(position);
		if (emoji.getId() == R.drawable.emoji_del) {
			int selection = editView.getSelectionStart();
			String text = editView.getText().toString();
			// Delete removes a whole bracketed code before the cursor when possible. For
			// "hi[smile]" with the cursor at 9, the character before it is "]", the last "[" at or
			// before index 8 is 2, and range 2 to 9 is removed, leaving "hi"; otherwise one
			// character goes.
			if (selection > 0) {
				String text2 = "]";
				// 光标前是表情代码时整段删除
				if (text2.equals(text.substring(selection - 1, selection))) {
					int position2 = text.lastIndexOf("[", selection - 1);
					if (position2 >= 0) {
						editView.getText().delete(position2, selection);
						return;
					}
				}
				editView.getText().delete(selection - 1, selection);
			}
		}
		
		// A character is appended only when the emoji has a non-empty character value.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = EmojiManager.getInstance().addFace(ChatActivity.this, emoji.getId(), emoji.getCharacter());
			editView.append(spannableString);
		}
	}
	
	private void markSendFailed(final int id) {
		// Runs on the main thread because upload callbacks may not; the row is set to error so a
		// tap on it resends through itemErrorClick.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = DataSupport.find(Message.class, id);
				if (message != null) {
					message.setLocal_status(Config.MESSAGE_STATUS_ERROR);
					message.update(id);
				}
				refreshListView();
			}
		});
	}

	protected void requestTokenAndUploadForImage(final String path, final int id) {
		// The id names the row saved by sendChatImgForLocal; a failed token request, a non-200
		// code and a failed upload all mark that row as failed.
		JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
		request.setUrl(WebConfig.getUploadToken("money-image"));
		
		spiceManager.a(request,
                   new ItemRequestListener<StringJson>() {
                       @Override
                       public void onRequestFailure(SpiceException e) {
                    	   markSendFailed(id);
                       }

                       @Override
                       public void onRequestSuccess(StringJson response) {
                    	   // Code 200 brings the token. The file is then uploaded
                    	   // and the saved row with this id is sent.
                    	   if (response.getCode() == 200) {
                    		   UploadBusiness.uploadImage(spiceManager, response.getData(), new File(path),
                           				WebConfig.IMAGE_SCOPE_MONEY,
                           				new UploadBusiness.UploadCallback() {

											@Override
											public void uploadSuccess(StringJson response) {
												// The upload response data is passed as the remote
												// image name for the row with this id.
												sendChatImgForRemote(response.getData(), id);
											}

											@Override
											public void uploadFailure() {
												markSendFailed(id);
												
											}
                           		});
                    	   } else {
                    		   markSendFailed(id);
                    	   }
                       }
        });
	}

	protected void requestTokenAndUploadForAudio(final String name, final String audio, final int id) {
		// Same flow as the image upload, with the sound token scope and the audio scope, ending in
		// sendChatAudioForRemote.
		JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
		request.setUrl(WebConfig.getUploadToken("money-sound"));
		
		spiceManager.a(request,
                   new ItemRequestListener<StringJson>() {
                       @Override
                       public void onRequestFailure(SpiceException e) {
                    	   markSendFailed(id);
                       }

                       @Override
                       public void onRequestSuccess(StringJson response) {
                    	   if (response.getCode() == 200) {
                    		   UploadBusiness.uploadAudio(spiceManager, response.getData(), new File(audio),
                           				WebConfig.AUDIO_SCOPE_MONEY,
                           				new UploadBusiness.UploadCallback() {

											@Override
											public void uploadSuccess(StringJson response) {
												sendChatAudioForRemote(response.getData(), id);
											}

											@Override
											public void uploadFailure() {
												markSendFailed(id);
												
											}
                           		});
                    	   } else {
                    		   markSendFailed(id);
                    	   }
                       }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and it relies on the picker returning a non-null intent with
		// "select_result".
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == Config.INTENT_REQUEST_CODE_IMAGE) {
				selectedPaths = data.getStringArrayListExtra("select_result");
				if (selectedPaths.size() > 0) {
					showLoadingDialog(getString(R.string.dialog_uploading_head_text));
					
					// The avatar request uploads the first picked image to the album with the
					// loading dialog open; the boolean argument is true.
					UploadBusiness.uploadImageToAlbum(spiceManager, selectedPaths.get(0), new UploadBusiness.UploadCallback() {

						@Override
						public void uploadSuccess(StringJson response) {
							hideLoadingDialog();
							// Only code 200 counts as a successful avatar upload.
							if(response.getCode() == WebConfig.CODE_SUCCESS){
								toast(getString(R.string.toast_upload_avatar_success_text));
							} else {
								x.a(ChatActivity.this, getString(R.string.toast_upload_avatar_error_text));
							}
						}

						@Override
						public void uploadFailure() {
							hideLoadingDialog();
							x.a(ChatActivity.this, getString(R.string.toast_upload_avatar_error_text));
						}
						
					}, true);
				}
			} else if (requestCode == Config.INTENT_REQUEST_CODE_ALBUM) {
				selectedPaths = data.getStringArrayListExtra("select_result");
				if (selectedPaths.size() > 0) {
					// The album and camera requests open the burn edit screen with the first path.
					Intent intent = new Intent(this, BurnImageEditActivity.class);
					intent.putExtra("burn_image", selectedPaths.get(0));
					startActivity(intent);
				}
			}
			break; 
		default:
			break;
		}
	}
	
	/********************************ADAPTER EVENT***********************************/
	
	protected void refreshListView() {
		// Always reloads only the newest 12 rows, so older rows pulled in earlier are dropped:
		// after two pulls showing 36 rows, a refresh goes back to 12 and hasPreData is recomputed.
		List<Message> messageList = getMessagesFromDb(CHAT_LIST_PAGE_LIMIT, 0);
		
		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		
		messages.clear();
		
		messages.addAll(messageList);
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void stopAudioPlaying() {
		// Icons are reset to their static images, while the animating view fields are left set.
		MediaManager.stop();
		if (sendAudioAnimView != null) {
			sendAudioAnimView.setImageResource(R.mipmap.ic_chat_send_playing_level);
		}
		if (receiveAudioAnimView != null) {
			receiveAudioAnimView.setImageResource(R.mipmap.ic_chat_receive_playing_level);
		}
	}
	
	protected void updateReadState() {
		ContentValues values = new ContentValues(); 
		values.put("read", 1);
		
		// Marks every message between the two users as read in both directions, then zeros the
		// unread count of their conversation.
		DataSupport.updateAll(Message.class, values, "(from_client_id = ? and to_client_id = ?) or (to_client_id = ? and from_client_id = ?)",
				toClientId, Config.getUserId(), toClientId, Config.getUserId());
		
		
		values = new ContentValues(); 
		values.put("unread_count", 0);
		
		DataSupport.updateAll(Conversation.class, values, "user_id = ? and me_user_id = ?",
				toClientId, Config.getUserId());
		
	}

	protected void initBlackUser() {
		UserPresenter.getInstance().checkBlackList(spiceManager, new UserPresenter.GDBlackList() {

			@Override
			public void callBackResult(int result) {
				// A result of 0 means the peer is not blacklisted; any other value sets the flag.
				if (result == 0) {
					isBlack = false;
				} else {
					isBlack = true;
				}
			}
			
		}, toClientId);
	}
	

	protected boolean checkBlack() {
		boolean isCancel = false;
		// Returns true, meaning the caller should stop, and shows a centered toast when the peer
		// is blacklisted.
		if (isBlack) {
			Toast toast = Toast.makeText(ChatActivity.this, getResources().getString(R.string.toast_black_tip_text), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			isCancel = true;
		}
		
		return isCancel;
	}
	
	protected boolean checkHot() {
		boolean isCancel = false;
		// 对方为热门用户时，没有对应权限不能发送信息，提示开通会员
		if (toClientHot && !Config.haveUserPower(4)) {
			String content = getString(R.string.dialog_too_hot_tip_text);

			// The "hot" tag is passed with the dialog text to the shared VIP dialog.
			showVipCommonDialog(content, "hot");
			
			isCancel = true;
		}
		return isCancel;
	}
	
	protected boolean checkIllegalWord(String chatMessage) {
		boolean isCancel = true;
		
		// 加入违禁词过滤
		String bannedWord = Config.getDict(true).getBanWords();
		if (!TextUtils.isEmpty(bannedWord)) {
			String[] bannedWordArray = bannedWord.split("\\|");
			for (String b : bannedWordArray) {
				if (!TextUtils.isEmpty(b) && chatMessage.contains(b)) {
					toastCenter(getString(R.string.toast_sensitive_word_text));
					return isCancel;
				}
			}
		}
		
		return false;
	}
	
	//delete a single message
	protected void deleteMessage(Message message){
		// Deletes by database id; only when a row was deleted is the in-memory list updated.
		if ( DataSupport.delete(Message.class, message.getId()) > 0 ) {
			
			toast(getString(R.string.toast_delete_success_text));
			
			messages.remove(message);
			// Transcript mode is disabled so removing a row does not jump the list;
			// autoTranscriptMode re-enables it 800 ms later.
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			adapter.notifyDataSetChanged();
			
			// An empty page leads to counting all rows with this peer: none left removes this
			// user's conversation rows for the peer and closes the screen, otherwise the newest
			// page is reloaded.
			if (messages.size() == 0) {
				if (DataSupport.where("(from_client_id = ? and to_client_id = ?) or (to_client_id = ? and from_client_id = ?)",
						Config.getUserId(), toClientId, Config.getUserId(), toClientId).count(Message.class) == 0) {
					List<Conversation> dels = DataSupport.where("me_user_id = ? and user_id = ?", Config.getUserId(), toClientId).find(Conversation.class);
					if (dels != null) {
						for (Conversation del : dels) {
							DataSupport.delete(Conversation.class, del.getId());
						}
					}
					
					ChatActivity.this.finish();
				} else {
					refreshListView();
				}
			}
			
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					autoTranscriptMode();
				}
				
			}, 800);
			
			
		} else {
			toast(getString(R.string.toast_delete_failure_text));
		}
	}
	
	protected void addToBlackList() {
		// A result of 0 means the peer was added, which sets the flag that checkBlack reads.
		UserPresenter.getInstance().addToBlackList(spiceManager, new UserPresenter.GDBlackList() {

			@Override
			public void callBackResult(int result) {
				if (result == 0) {
					isBlack = true;
					Toast.makeText(ChatActivity.this, getString(R.string.toast_add_to_black_list_success_text),
							Toast.LENGTH_SHORT).show();
				} else {
					x.a(ChatActivity.this,  getString(R.string.toast_add_to_black_list_error_text));
				}
			}
			
		}, toClientId);
	}
	
	protected void deleteFromBlackList() {
		// A result of 0 means the peer was removed, which clears the flag so sending is allowed
		// again.
		UserPresenter.getInstance().deleteFromBlackList(spiceManager, new UserPresenter.GDBlackList() {

			@Override
			public void callBackResult(int result) {
				if (result == 0) {
					isBlack = false;
					Toast.makeText(ChatActivity.this, getString(R.string.toast_remove_from_black_list_success_text),
							Toast.LENGTH_SHORT).show();
				} else {
					x.a(ChatActivity.this, getString(R.string.toast_remove_from_black_list_error_text));
				}
			}
			
		},toClientId);
	}
	
	protected void hideExtensionAndKeyBoard() {
		p.b(this, editView);
		extendEmojiContainer.setVisibility(View.GONE);
	}
	
	protected void showOpenVipDialog(Message message) {
		// The message content itself becomes the dialog text, tagged "chat".
		String content = message.getContent();
		
		showMessageCommonDialog(content, "chat");
	}
	
	protected List<Message> getMessagesFromDb(int l, int o) {
		List<Message> messages = new ArrayList<Message>();
		
		// The inner query takes the newest l rows by descending id, skipping o, and the outer one
		// reorders them ascending so the oldest is on top. With ids 1 to 30 and l = 24, o = 0, the
		// list holds ids 7 to 30. Limit and offset are concatenated ints, the ids are bound
		// arguments.
		String sqlFormat = "select * from (select * from message where (from_client_id = ? and to_client_id = ?)"
				+ " or (to_client_id = ? and from_client_id = ?) order by id desc limit " + l + " offset " + o + ") order by id";
		String sql = sqlFormat;
		
		q.a("sql:" + sql);
		
		Cursor cursor = DataSupport.findBySQL(sql, Config.getUserId(), toClientId, Config.getUserId(), toClientId);
		
		// Columns are read by name; an exception stops reading and keeps the rows read so far, and
		// the cursor is closed in every case.
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				
				while (false == cursor.isAfterLast()) {
					Message message = new Message();
					
					message.setId(cursor.getInt(cursor.getColumnIndex("id")));
					message.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
					message.setType(cursor.getString(cursor.getColumnIndex("type")));
					message.setFrom_client_id(cursor.getString(cursor.getColumnIndex("from_client_id")));
					message.setTo_client_id(cursor.getString(cursor.getColumnIndex("to_client_id")));
					message.setContent(cursor.getString(cursor.getColumnIndex("content")));
					message.setTime(cursor.getString(cursor.getColumnIndex("time")));
					message.setToken(cursor.getString(cursor.getColumnIndex("token")));
					message.setOnline_msg(cursor.getString(cursor.getColumnIndex("online_msg")));
					message.setMedia(cursor.getString(cursor.getColumnIndex("media")));
					message.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					
					message.setOptions(cursor.getString(cursor.getColumnIndex("options")));
					message.setImg(cursor.getString(cursor.getColumnIndex("img")));
					message.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					message.setCode(cursor.getString(cursor.getColumnIndex("code")));
					message.setAlert(cursor.getString(cursor.getColumnIndex("alert")));
					message.setIs_vip(cursor.getString(cursor.getColumnIndex("is_vip")));
					message.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
					
					message.setLocal_status(cursor.getInt(cursor.getColumnIndex("local_status")));
					message.setLocal_message(cursor.getInt(cursor.getColumnIndex("local_message")));
					message.setLocal_img(cursor.getString(cursor.getColumnIndex("local_img")));
					message.setLocal_audio(cursor.getString(cursor.getColumnIndex("local_audio")));
					message.setLocal_audio_size(cursor.getLong(cursor.getColumnIndex("local_audio_size")));
					message.setLocal_show_time(cursor.getInt(cursor.getColumnIndex("local_show_time")));
					
					message.setPresent_upid(cursor.getString(cursor.getColumnIndex("present_upid")));
					message.setPresent_name(cursor.getString(cursor.getColumnIndex("present_name")));
					message.setPresent_img(cursor.getString(cursor.getColumnIndex("present_img")));
					
					message.setRating(cursor.getString(cursor.getColumnIndex("rating")));
					message.setAlt(cursor.getString(cursor.getColumnIndex("alt")));
					message.setLocal_recommend_user(cursor.getInt(cursor.getColumnIndex("local_recommend_user")));
					
					message.setBurn(cursor.getInt(cursor.getColumnIndex("burn")));
					message.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
					message.setLocal_burn_paid(cursor.getInt(cursor.getColumnIndex("local_burn_paid")));
					message.setLocal_burn_read(cursor.getInt(cursor.getColumnIndex("local_burn_read")));
					
					messages.add(message);
					
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		
		// 如果数据库查询数小于每页数限制，表示所有旧数据已加载
		if (messages.size() < l) {
			hasPreData = false;
		} else {
			hasPreData = true;
		}
		
		return messages;
	}
	
	// 加载更多旧信息
	protected int showOlderMessages() {
		// The whole list is re-read with the limit raised by a page, and the return value is how
		// many rows were added. With 12 shown and 20 stored, 20 come back, delta is 8 and
		// hasPreData turns false.
		int delta = 0;
		
		// 过滤第一次加载时数据为空的情况
		if (messages != null) {
			int sc = messages.size();
			
			// 更新limit为现有长度加上limit
			List<Message> messageList = getMessagesFromDb(messages.size() + CHAT_LIST_PAGE_LIMIT, 0);
			if (messages == null) {
				messages = new ArrayList<Message>();
			}
			messages.clear();
			messages.addAll(messageList);
			delta = messages.size() - sc;
		}
		
		return delta;
	}
	
	// 入库到本地数据库
	protected void sendChatImgForLocal(final String path, boolean burn, final int price) {
		// The row is saved before any upload so it appears at once as a waiting sent row (layout
		// 1) showing the local file.
		Message message = new Message();
		message.setType("message");
		message.setContent("");
		message.setMedia("image");
		message.setTo_client_id(toClientId);
		message.setFrom_client_id(Config.getUserId());
		message.setImg(toClientImg);
		message.setUser_name(toClientName);
		message.setTime(System.currentTimeMillis() / 1000 + "");
		message.setLocal_status(Config.MESSAGE_STATUS_WAITING);
		message.setLocal_message(1);
		message.setLocal_img(path);
		
		if (MessageBusiness.isLastTimeAboveFiveMinute(messages)) {
			message.setLocal_show_time(1);
		} else {
			message.setLocal_show_time(0);
		}
		
		// Burn images get a fixed file name as content plus the burn flag and price; the remote
		// name later goes into alt instead.
		if (burn) {
			message.setContent("sys_burn_compat_old_version_black.png");
			message.setBurn(1);
			message.setPrice(price);
		}
		
		// Saving assigns the database id that the upload and the later send use to find this row
		// again.
		message.save();
		
		updateConversation(toClientId, message);
		
		refreshListView();
		
		requestTokenAndUploadForImage(path, message.getId());
	}
	
	// 发送信息
	protected void sendChatImgForRemote(String url, final int id) {
		Message message = DataSupport.find(Message.class, id);
		if (message != null) {
			// Burn images keep their fixed content and store the remote name in alt; normal images
			// store it in content.
			if (message.getBurn() == 1) {
				message.setAlt(url);
			} else {
				message.setContent(url);
			}
			
			message.setGuid(UUID.randomUUID().toString());
			message.save();
			// local_img is cleared after saving, so the database row keeps the local path while
			// the object handed to WebSocketManager carries an empty one.
			message.setLocal_img("");
			WebSocketManager.sendMessage(message, true);
		}
	}
	
	// 入库到本地数据库
	protected void sendChatAudioForLocal(final String name, String path) {
		Message message = new Message();
		message.setType("message");
		message.setContent("");
		message.setMedia("audio");
		message.setTo_client_id(toClientId);
		message.setFrom_client_id(Config.getUserId());
		message.setImg(toClientImg);
		message.setUser_name(toClientName);
		message.setTime(System.currentTimeMillis() / 1000 + "");
		message.setLocal_status(Config.MESSAGE_STATUS_WAITING);
		message.setLocal_message(1);
		message.setLocal_audio(path);
		// The length is stored twice, as a number for local display and as a string for the
		// duration field.
		message.setLocal_audio_size(MediaUtil.getMediaDuration(path));
		message.setDuration(MediaUtil.getMediaDuration(path) + "");
		
		if (MessageBusiness.isLastTimeAboveFiveMinute(messages)) {
			message.setLocal_show_time(1);
		} else {
			message.setLocal_show_time(0);
		}
		
		message.save();
		
		updateConversation(toClientId, message);
		
		refreshListView();
		
		requestTokenAndUploadForAudio(name, path, message.getId());
	}
	
	protected void sendChatAudioForRemote(String name, final int id) {
		Message message = DataSupport.find(Message.class, id);
		if (message != null) {
			message.setContent(name);
			message.setGuid(UUID.randomUUID().toString());
			message.save();
			
			// As with images, the local path is cleared only on the object being sent, after
			// saving.
			message.setLocal_audio("");
			WebSocketManager.sendMessage(message, true);
		}
	}
	
	protected void updateConversation(String id, Message message) {
		
		List<Conversation> conversations = DataSupport.where("user_id = ? and me_user_id = ?", id, Config.getUserId()).find(Conversation.class);
		// 有会话，更新后保存
		if (conversations.size() > 0) {
			for (Conversation conversation : conversations) {
				conversation.setTime(message.getTime());
				conversation.setContent(message.getContent());
				conversation.setMedia(message.getMedia());
				conversation.setBurn(message.getBurn());
				conversation.save();
			}
			
		} else {
			Conversation conversation = new Conversation();
			conversation.setUser_id(id);
			conversation.setMe_user_id(Config.getUserId());
			conversation.setTime(message.getTime());
			conversation.setContent(message.getContent());
			conversation.setMedia(message.getMedia());
			if (message.getBurn() == 1) {
				conversation.setBurn(message.getBurn());
			}
			
			if (!TextUtils.isEmpty(message.getIs_vip())) {
				conversation.setIs_vip(message.getIs_vip());
			}
			
			// set conversation avatar and name
			if (!TextUtils.isEmpty(message.getImg())) {
				conversation.setImg(message.getImg());
			}
			
			if (!TextUtils.isEmpty(message.getUser_name())) {
				conversation.setUser_name(message.getUser_name());
			}
			
			conversation.save();
		}
		
	}

	
	//Record
	protected View.OnTouchListener recorderBtnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Coordinates are relative to the button, which is what wantToCancel expects.
			int action = event.getAction();
			float touchX = event.getX();
			float touchY = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				//显示对话框
				event("chat_audio_begin");
				
				recorderBtn.setText(getString(R.string.recording_btn_hover_tip));
				
				// Touch down prepares the recorder, stamps startTime, clears the cancel flag,
				// shows the dialog and starts the 100 ms level polling.
				recorderBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_recorder_default));
				audioManager.prepareAudio();
				startTime = System.currentTimeMillis();
				touchToCancel = false;
				recordingDialog.show();
				recordHandler.post(voiceLevelRunnable);
				break;

			case MotionEvent.ACTION_MOVE:

				// Each move re-evaluates the cancel state, so sliding back inside the bounds
				// resumes a normal recording.
				if (wantToCancel(touchX, touchY)) {
					recorderBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_recorder_press));
					recordingDialog.setText(getString(R.string.up_to_cancel_hint));
					touchToCancel = true;
				} else {
					recorderBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_recorder_default));
					recordingDialog.setText(getString(R.string.move_up_to_cancel_hint));
					touchToCancel = false;
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				recorderBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_recorder_default));
				if (wantToCancel(touchX, touchY)) {
					recordingDialog.setText(getString(R.string.up_to_cancel_hint));
					touchToCancel = true;
				} else {
					recordingDialog.setText(getString(R.string.move_up_to_cancel_hint));
					touchToCancel = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Level polling stops first so it cannot finish the recording a second time.
				recordHandler.removeCallbacks(voiceLevelRunnable);
				//判断当前是否要取消
				if (touchToCancel) {
					audioManager.release();
					cancelRecordingDialog();
					reset();
				} else {
					//如果不是正常的录制时间
					if (!audioManager.isPrepared() 
							|| System.currentTimeMillis() - startTime < RECORD_TIME_MIN * 1000
							|| System.currentTimeMillis() - startTime > RECORD_TIME_MAX * 1000) {
						audioManager.release();
						cancelRecordingDialog();
						reset();
						return false;
					}
					finishRecord();
					return false;
				}

				break;
			}
			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		}
	};
	
	protected Runnable voiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs every 100 ms while the button is held. At 60 s it calls reset(), which zeroes
			// startTime, so the 1 s check in finishRecord passes, and it stops reposting itself.
			boolean isTimeUp = false;
			
			// 录音达到最长时间
			if (System.currentTimeMillis() - startTime >= RECORD_TIME_MAX * 1000) {
				reset();
				recordingDialog.setText(getString(R.string.time_up_hint));
				
				isTimeUp = true;
			}

			//如果当前不是取消状态，刷新音量级别显示
			if (!touchToCancel && !isTimeUp) {
				// The voice level is sent as msg.what so recordHandler can update the dialog icon.
				recordHandler.sendEmptyMessage(audioManager.getVoiceLevel());  //更新录音大小动画
				recordingDialog.setLevel(audioManager.getVoiceLevel());
			}
			
			if (isTimeUp) {
				finishRecord();
			} else {
				recordHandler.postDelayed(voiceLevelRunnable, 100);
			}
		}
	};
	
	// 更新录音对话框的音量显示
	protected Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Values 1 to 8 set the recording icon; 9 shows the too-short text and queues -1 after
			// 500 ms, which dismisses the dialog; other values are ignored.
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				if (recordingDialog != null) {
					recordingDialog.mIcon.setImageResource(R.drawable.rc_ic_voice_rec);
				}
				break;
			case 9:
				if (recordingDialog != null) {
					recordingDialog.setText(getString(R.string.recorder_too_short_text));
					recordingDialog.mIcon.setImageResource(R.drawable.rc_ic_voice_rec);
				}
				sendEmptyMessageDelayed(-1,500);
				break;
			case -1:
				cancelRecordingDialog();
				break;
			default:
				break;
			}

		}
	};
	
	protected void finishRecord() {
		
		// Runs 500 ms after the call; the duration check is repeated here because the release may
		// come before this runs.
		recordHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (System.currentTimeMillis()- startTime >= RECORD_TIME_MIN * 1000) {
					cancelRecordingDialog();

					// The recorder is released before its path and name are read, and an invalid
					// file is reported and not sent.
					audioManager.release();
					String audio = audioManager.getAudioFilePath();
					String name = audioManager.getAudioFileName();		
					
					File audioFile = new File(audio);
					if (!AudioDownload.check(audioFile)) {
						x.a(ChatActivity.this, getString(R.string.recorder_audio_invalid_error_text));
						return;
					}
					
					sendChatAudioForLocal(name, audio);
				} else {
						// A too-short recording closes the dialog, and startTime and the cancel
						// flag are cleared one second later.
						cancelRecordingDialog();

						recordingDialog.setText(getString(R.string.recorder_too_short_text));
						recordHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								reset();
							}
						}, 1000);
				}
			}
		}, 500);

	}

	protected boolean wantToCancel(float x, float y) {
		// 手指移出按钮范围即取消
		if (x < 0 || x > recorderBtn.getWidth()) {
			return true;
		}
		return y < -RECORD_DISTANCE_Y_CANCEL || y > (recorderBtn.getHeight() + RECORD_DISTANCE_Y_CANCEL);
	}
	
	protected void reset() {
		// Clearing startTime to 0 also makes any later elapsed-time check see a very large
		// duration.
		startTime = 0;
		touchToCancel = false;
	}
	
	protected void cancelRecordingDialog() {
		if (recordingDialog != null && recordingDialog.isShowing()) {
			recordingDialog.dismiss();
		}
	}
	
	protected void autoTranscriptMode() {
		// Restores normal transcript mode after deleteMessage disabled it, then jumps to the last
		// row; before initData creates the adapter only the mode changes.
		if (listView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_NORMAL) {
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }

        if (adapter != null) {
    		listView.setSelection(adapter.getCount() - 1);
        }
	}
}
