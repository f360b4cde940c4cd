/*
 * Lists the current user's incoming notice messages from the local LitePal database, newest first,
 * in a swipeable list. Every reload runs refreshListView: it queries on a worker thread, then
 * refills the shared listData on the UI thread and notifies the adapter built in initData. Reloads
 * happen on each resume, after a swipe delete removes a row, and whenever EventBus delivers a
 * Message. Tapping a row opens the sender's profile and marks that message read in the database.
 */
package com.bridevo.base.activity;

import de.greenrobot.event.EventBus;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Message;
import com.bridevo.base.util.TimeUtil;
import com.bridevo.base.widget.BadgeView;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.HeaderView;
import com.bridevo.base.widget.LoadingView;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.swipemenu.SwipeMenu;
import com.bridevo.base.widget.swipemenu.SwipeMenuCreator;
import com.bridevo.base.widget.swipemenu.SwipeMenuItem;
import com.bridevo.base.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

public class MessageNoticesActivity extends ExtendBaseActivity {

	/**
	 * One instance shared by the row adapter and the list's scroll listener.
	 */
	d_2 imageLoader = d_2.a();
	HeaderView headerView;
	EmptyView emptyView;
	LoadingView loadingView;
	SwipeMenuListView listView;
	/**
	 * The adapter, the item-click handler and the swipe-menu handler all index this same list by
	 * position, so refreshListView refills it in place rather than replacing it.
	 */
	List<Message> listData;
	BaseAdapter adapter;

	private BottomPopupWindow bp;

	private CommonDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notices);
		customHeaderView();

		// Starts with loading shown and empty hidden; the first refresh swaps them.
		listView = ac.a(this, R.id.notice_list);
		loadingView = ac.a(this, R.id.loading);
		emptyView = ac.a(this, R.id.empty);
		emptyView.setEmptyText(R.string.empty_notice_list);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads the row from listData by position, so this relies on listData matching
				// what the adapter shows.
				Message msg = (Message) listData.get(position);

				Intent intent = new Intent();
				// The profile screen's class name comes from a string resource, not a class
				// reference.
				intent.setClassName(getPackageName(), getString(R.string.class_profile_activity));
				intent.putExtra("user_id", msg.getFrom_client_id());
				intent.putExtra("user_name", msg.getUser_name());
				intent.putExtra("user_img", msg.getImg());

				startActivity(intent);

				//更新已读状态
				updateReadState(msg.getMessage_id());
			}
		});

		// 滑动删除
		setListViewSwipeMenu();

		// Must run before any refresh, because refreshListView calls notifyDataSetChanged on the
		// adapter created here; the first load itself comes from onResume.
		initData();

		// Paired with the unregister in onDestroy; while registered, onEvent reloads the list.
		EventBus.getDefault().register(this);
	}

	private void customHeaderView() {
		headerView = ac.a(this, R.id.header);
		headerView.showLeft(true);
		headerView.setTitle(this.getTitle().toString());
	}

	private void initData(){

		listData = new ArrayList<Message>();

		adapter = com.jayfeng.lesscode.core.c_2.a(this, listData, R.layout.activity_message_notice_list_item, new com.jayfeng.lesscode.core.c_2.a_2<Message>() {
			@Override
			public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f viewHolder, Message messageData) {

				if (messageData != null) {
					RoundedImageView icon = viewHolder.a(convertView, R.id.icon);
					TextView name = viewHolder.a(convertView, R.id.name);
					ImageView realName = viewHolder.a(convertView, R.id.official);
					ImageView vip = viewHolder.a(convertView, R.id.vip);
					TextView content = viewHolder.a(convertView, R.id.content);
					TextView time = viewHolder.a(convertView, R.id.time);
					BadgeView badge = viewHolder.a(convertView, R.id.badge);
					ImageView redPoint = viewHolder.a(convertView, R.id.notice_red_point);
					// The badge is always hidden for notice rows.
					badge.setVisibility(View.GONE);

					// Builds the avatar URL from the image domain plus the message's img path,
					// sized for the chat avatar width.
					String imgUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage+ messageData.getImg(), Config.IMAGE_AVATAR_CHAT_WIDTH);
					q.a("adapter-img:"+imgUrl);

					imageLoader.a(imgUrl, icon, Config.getAvatarImageOptions());

					if (!TextUtils.isEmpty(messageData.getTime())) {
						try {
							// The stored time is in seconds and is scaled to milliseconds, e.g.
							// "1500000000" becomes 1500000000000; a non-numeric value lands in the
							// catch and leaves the time blank.
							time.setText(TimeUtil.getDescTime(Long.parseLong(messageData.getTime()) * 1000));
						} catch (Exception e) {
							e.printStackTrace();
							time.setText("");
						}
					} else {
						time.setText("");
					}

					// Falls back to the sender's client id when no user name is stored.
					name.setText(TextUtils.isEmpty(messageData.getUser_name()) ? messageData.getFrom_client_id() : messageData.getUser_name());

					// Media types image, audio and flower show fixed placeholder text; any other
					// type shows the raw content.
					if ("image".equals(messageData.getMedia())) {
						content.setText(R.string.message_media_image_text);
					} else if ("audio".equals(messageData.getMedia())) {
						content.setText(R.string.message_media_audio_text);
					} else if ("flower".equals(messageData.getMedia())) {
						content.setText(R.string.message_media_flower_text);
					} else {
						content.setText(messageData.getContent());
					}

					// The VIP mark stays hidden for an empty value or "0"; any other value shows
					// it.
					if (TextUtils.isEmpty(messageData.getIs_vip()) || "0".equals(messageData.getIs_vip())) {
						vip.setVisibility(View.GONE);
					} else {
						vip.setVisibility(View.VISIBLE);
					}


					//是系统通知
					if("10000".equals(messageData.getFrom_client_id())){
						// Sender "10000" gets a square, centred icon plus the official mark; every
						// other sender gets a round, cropped avatar without it.
						icon.setOval(false);
						icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						realName.setVisibility(View.VISIBLE);
					}else{
						icon.setOval(true);
						icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
						realName.setVisibility(View.GONE);
					}

					// Only read == 1 hides the unread dot; any other value shows it.
					if(messageData.getRead() == 1){
						redPoint.setVisibility(View.GONE);
					}else{
						redPoint.setVisibility(View.VISIBLE);
					}
				}

				// A null message returns the row view untouched.
				return convertView;
			}
		});

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new com.f.a.b.f.c_2(imageLoader, true, true));
	}

	/**
	 * 列表滑动删除
	 */
	private void setListViewSwipeMenu() {
		// step 1. create a SwipeMenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(MessageNoticesActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(j.a(90));
				deleteItem.setTitle(getStringByIds(R.string.chat_swipe_menu_delete));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);

				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// Out-of-range positions only trigger a reload, and returning true consumes the click.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				if (position >= listData.size()) {
					refreshListView();
				} else {
					Message msg = listData.get(position);
					// Index 0 is the single delete item added by the creator above.
					switch (index) {
						case 0:
							if (position >= listData.size()) {
								refreshListView();
							} else {
								// Deletes by local database id; the list reloads only when at
								// least one row was removed.
								int rows = DataSupport.delete(Message.class, msg.getId());
								if (rows > 0) {
									refreshListView();
								}
							}
							break;
					}
				}

				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume also picks up read flags written by updateReadState before the
		// profile screen opened.
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	final void refreshListView() {
		// The database query runs off the UI thread; only the list and view updates go back to it.
		Thread thread = new Thread() {
			@Override
			public void run() {

				ClusterQuery where = null;
				// With the flag set, only "notice" rows qualify; otherwise "like" rows qualify
				// too. Both branches exclude messages sent by the current user, require the
				// current user as recipient and skip rows with local_message = 1.
				if(PublishConfig.USE_GOUDA_LAN_LIB){
					where = DataSupport.where("from_client_id != ? and to_client_id = ? and media = ? and local_message != 1", Config.getUserId(), Config.getUserId(), "notice");
				}else{
					where = DataSupport.where("from_client_id != ? and to_client_id = ? and (media = ? or media = ?) and local_message != 1", Config.getUserId(), Config.getUserId(), "like", "notice");
				}
				final List<Message> list = where.order("time desc").find(Message.class);

				MessageNoticesActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The refill is posted to the list view to run 60 ms later.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (listData == null) {
									listData = new ArrayList<Message>();
								}
								listData.clear();
								listData.addAll(list);

								emptyView.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
								// Handing the empty view to the list lets the list show or hide it
								// according to whether the adapter is empty.
								listView.setEmptyView(emptyView);
								adapter.notifyDataSetChanged();

								// The header's right image appears only when there is at least one
								// notice.
								if(listData.size() > 0 ){
									headerView.showRightImageView();
								}else{
									headerView.hideRightImageView();
								}

							}
						}, 60);
					}
				});
			}
		};

		thread.start();
	}

	/**
	 * Marks every stored row with this message_id as read; the row's dot updates on the next
	 * refresh.
	 */
	final void updateReadState(String msgId){
		ContentValues values = new ContentValues();
		values.put("read", 1);
		DataSupport.updateAll(Message.class, values, "message_id = ?", msgId);
	}

	/**
	 * EventBus calls this for each posted Message; since refreshListView starts its own thread,
	 * the posting thread does not matter.
	 */
	public void onEvent(Message message) {
		refreshListView();
	}


}
