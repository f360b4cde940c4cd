/*
 * Shows one user's photo album in a grid, along with that user's video and audio introductions,
 * and lets the owner add photos. onCreate reads the user id and user from the intent, shows a
 * blocking loading dialog and calls initListData. initListData fetches the album through
 * spiceManager and builds one of two adapters: the owner's adapter puts a placeholder "add" cell
 * at index 0, while a visitor's grid shows photos only. Photos picked in the selector return
 * through onActivityResult, which fetches an upload token and then uploads the images strictly one
 * after another through the UploadBusiness callbacks, refreshing the grid as it goes. EventBus
 * events re-run the list, video or audio setup after other screens change them.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.b.a.b_2;
import com.f.a.b.d_2;
import com.f.a.b.f.a_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.x;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.DeleteImageEvent;
import com.bridevo.base.event.UpdateAudioEvent;
import com.bridevo.base.event.UpdateVideoEvent;
import com.bridevo.base.model.Album;
import com.bridevo.base.model.User;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.AlbumListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.popup.EventAciton;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MeAlbumActivity extends ExtendBaseActivity {

    /*审核中*/
    private static final String AUDIT_ING = "0";

    /*审核通过*/
    private static final String AUDIT_PASS = "1";

    /**
     * Request code passed to startActivityForResult when the owner opens the multi-image selector
     * from the add cell.
     */
    private static final int ALBUM_REQUEST_CODE = 8333;
    /**
     * Id of the album's user from the "user_id" extra; comparing it with Config.getUserId()
     * decides owner mode throughout the activity.
     */
    String userId;

    FixGridView gridView;

    EmptyView emptyView;

    BaseAdapter adapter;
    /**
     * Grid rows; in owner mode index 0 holds an empty Album that stands for the "add" cell, so
     * real photos start at index 1.
     */
    List<Album> listData;
    User user;
    /**
     * Paths returned by the selector; the upload chain reads them by index and uses size() - 1 to
     * detect the last image.
     */
    ArrayList<String> selectedPaths;
    /**
     * Full video URL, built by prefixing user.getVideo_url() with WebConfig.sDomainMuaiSound; only
     * set when that value is non-empty.
     */
    private String videoUrl;
    /**
     * Full audio URL with the same prefix; it is the key for AudioDownload.local and for
     * MediaManager.playSound.
     */
    String audioUrl;
    /**
     * Popup created anew on each tap of the add-media button; both of its actions dismiss it.
     */
    BottomPopupWindow bottomp;


    private LinearLayout medioContainer;
    private ImageView addMediaView;
    private RelativeLayout videoContainer;
    private RelativeLayout audioContainer;
    ImageView audioPlayView;
    ImageView audioPauseView;

    private ImageView videoPlayView;
    private ImageView videoPlayBg;

    private TextView phototTitleView;
    private TextView introduceTitleView;
    private String title;


    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * If the extras carry no "user", Config.getUser(true) is used instead, so every later call
     * that reads user assumes it is non-null. The loading dialog is made non-cancelable before
     * initListData runs, and each request callback dismisses it. Owner-only controls are hidden
     * afterwards for visitors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_album);

        userId = getIntent().getStringExtra("user_id");
        title = getIntent().getStringExtra("title");


        user = (User) getIntent().getExtras().getSerializable("user");
        if (user == null) {
            user = Config.getUser(true);
        }

        if (title != null) {
            initHeaderView(title, true);
        } else {
            initHeaderView(R.string.title_activity_profile_album, true);
        }

        EventBus.getDefault().register(this);

        gridView = (FixGridView) ac.a(this, R.id.gridview);
        emptyView = (EmptyView) ac.a(this, R.id.empty);

        View view = ac.a(this, R.id.grid_header);
        medioContainer = (LinearLayout) ac.a(view, R.id.medio_container);
        addMediaView = (ImageView) ac.a(view, R.id.add_medio);
        videoContainer = (RelativeLayout) ac.a(view, R.id.vedio_container);
        audioContainer = (RelativeLayout) ac.a(view, R.id.audio_container);
        audioPlayView = (ImageView) ac.a(view, R.id.audio_play);
        audioPauseView = (ImageView) ac.a(view, R.id.audio_pause);
        videoPlayView = (ImageView) ac.a(view, R.id.vedio_play);
        videoPlayBg = (ImageView) ac.a(view, R.id.vedio_play_bg);
        phototTitleView = (TextView) ac.a(view, R.id.photot_title);
        introduceTitleView = (TextView) ac.a(view, R.id.introduce_title);

        emptyView.setEmptyText(R.string.empty_album_list_me);

        // Owner mode maps positions past the placeholder: tapping position 3 opens the gallery at
        // index 2 of a list built from listData[1..]. Visitor mode has no placeholder, so the
        // position is passed through unchanged and the list starts at index 0.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Config.getUserId().equals(userId)) {
                    // Position 0 is the placeholder cell; it opens the selector with the camera
                    // allowed and at most Config.ALBUM_SELECT_MUNBER_MAX picks.
                    if (position == 0) {
                        event("album_add_photo");
                        Intent intent = new Intent(MeAlbumActivity.this, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", Config.ALBUM_SELECT_MUNBER_MAX);
                        intent.putExtra("select_count_mode", 1);
                        startActivityForResult(intent, ALBUM_REQUEST_CODE);
                    } else if (position > 0) {
                        event("album_large_photo");
                        ArrayList<String> albumlList = new ArrayList<String>();
                        ArrayList<String> ids = new ArrayList<String>();
                        // index 0 is the "add" header item
                        for (int i = 1; i < listData.size(); i++) {
                            albumlList.add(listData.get(i).getImg_url());
                            ids.add(listData.get(i).getId());
                        }

                        Intent intent = new Intent(MeAlbumActivity.this, MeAlbumGalleryActivity.class);
                        intent.putStringArrayListExtra("album_list", albumlList);
                        intent.putStringArrayListExtra("album_list_ids", ids);
                        intent.putExtra("album_list_pos", (position - 1));
                        intent.putExtra("user_id", Config.getUserId());
                        intent.putExtra("user_name", Config.getUser().getUser_name());
                        startActivity(intent);
                    }
                } else {
                    // A visitor gets the user object and a "fromMeblum" flag in the gallery
                    // intent, while the owner branch passes only the current user's id and name.
                    event("album_large_photo");
                    ArrayList<String> albumlList = new ArrayList<String>();
                    ArrayList<String> ids = new ArrayList<String>();
                    for (int i = 0; i < listData.size(); i++) {
                        albumlList.add(listData.get(i).getImg_url());
                        ids.add(listData.get(i).getId());
                    }
                    event("profile_large_photo");
                    Intent intent = new Intent(MeAlbumActivity.this, MeAlbumGalleryActivity.class);
                    intent.putStringArrayListExtra("album_list", albumlList);
                    intent.putExtra("album_list_pos", position);
                    intent.putExtra("user_id", user.getId());
                    intent.putExtra("user_name", user.getUser_name());
                    intent.putExtra("fromMeblum", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // The dialog is shown before the album request starts; the request's success or failure
        // callback cancels it, and so does the empty-userId branch.
        initLoadingDialog();
        loadingDialog.setCancelable(false);
        showLoadingDialog(getStringByIds(R.string.dialog_loading_text) + "...");

        initListData();

        // For visitors the add button disappears and the headings switch to the other-user text.
        // The whole media strip is hidden only when there is neither a video nor an audio URL. For
        // the owner, the strip stays visible even when it is empty, so the add button can always
        // be reached.
        if (!Config.getUserId().equals(userId)) {
            addMediaView.setVisibility(View.GONE);
            phototTitleView.setText(getString(R.string.me_album_ta_photo_text));
            introduceTitleView.setText(getString(R.string.me_album_ta_introduce_text));
            if (TextUtils.isEmpty(user.getVideo_url()) && TextUtils.isEmpty(user.getAudio_url())) {
                medioContainer.setVisibility(View.GONE);
            }
        }
        initVideo();
        initAudio();
    }

    /**
     * Does nothing when the user has no audio URL. A tap on play uses a local copy if
     * AudioDownload.local returns one; otherwise it downloads first, and downloadAudio starts
     * playback once the download finishes. Pause goes through pauseAudio, which swaps the buttons
     * back.
     */
    private void initAudio() {
        if (! TextUtils.isEmpty(user.getAudio_url())) {
            audioUrl = WebConfig.sDomainMuaiSound + user.getAudio_url();
            audioContainer.setVisibility(View.VISIBLE);
            audioPlayView.setVisibility(View.VISIBLE);
            audioPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (! TextUtils.isEmpty(audioUrl)) {
                        event("album_play_audio");
                        java.io.File outputFile = AudioDownload.local(audioUrl);
                        if (outputFile != null) {
                            playAudio();
                        } else {
                            downloadAudio();
                        }
                    }
                }
            });

            audioPauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event("album_pause_audio");
                    pauseAudio();
                }
            });
        }
    }



    /**
     * Does nothing when the user has no video URL. The frame query is appended to videoUrl, and
     * the result is passed with videoPlayBg to d_2's call as the preview. A tap opens
     * ProfileVideoActivity with the user and the full path in its bundle.
     */
    private void initVideo() {
        if (! TextUtils.isEmpty(user.getVideo_url())) {
            videoUrl = WebConfig.sDomainMuaiSound + user.getVideo_url();

            // The width and height inserted into the query come from j.a applied to 60 and 80.
            String videoFrame = "?vframe/jpg/offset/1/w/" + j.a(60.0f) + "/h/" + j.a(80.0f) + "/rotate/auto";
            d_2.a().a(videoUrl + videoFrame, videoPlayBg);

            videoContainer.setVisibility(View.VISIBLE);
            videoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event("album_play_video");
                    Intent intent = new Intent(MeAlbumActivity.this, ProfileVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    bundle.putString("path", WebConfig.sDomainMuaiSound + user.getVideo_url());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }



    /**
     * With an empty userId, only a message is shown and the dialog dismissed; no request is made
     * and the add-media button gets no listener. Otherwise the album list is fetched, and the
     * adapter is rebuilt on each success, so a DeleteImageEvent that re-runs this method replaces
     * the grid's adapter.
     */
    private void initListData() {
        if (TextUtils.isEmpty(userId)) {
            x.a(this, "Not found the user.");
            cancelLoadingDialog();
        } else {
            JsonRequest request = new JsonRequest(AlbumListJson.class);
            request.setUrl(WebConfig.getImageListUrl(userId));
            spiceManager.a(request, new com.g.a.a.e.b.c_2<AlbumListJson>() {

                @Override
                public void onRequestFailure(com.g.a.a.c.a.e spiceException) {
                    toast(getStringByIds(R.string.toast_imag_load_failure_text));
                    spiceException.printStackTrace();
                    cancelLoadingDialog();
                    // On failure the grid gets the empty view, so an album that failed to load
                    // shows the empty message.
                    gridView.setEmptyView(emptyView);
                }

                @Override
                public void onRequestSuccess(AlbumListJson albumListJson) {
                    if (listData == null) {
                        listData = new ArrayList<Album>();
                    }
                    // Clearing before refilling keeps repeated loads from stacking duplicates, and
                    // the owner's placeholder is always re-added first.
                    listData.clear();

                    if (Config.getUserId().equals(userId)) {
                        listData.add(new Album());
                    }

                    // Null or empty results add nothing, so the owner still sees a grid holding
                    // just the add cell.
                    List<Album> data = WebConfig.getListJsonResult(albumListJson);
                    if (data != null && data.size() > 0) {
                        listData.addAll(data);
                    }

                    if (Config.getUserId().equals(userId)) {
                        // Two layouts are registered: the first serves view type 0 and the second
                        // serves type 1. getItemViewType returns 0 only for position 0, so the
                        // placeholder keeps the add layout untouched and every other cell loads a
                        // photo.
                        adapter = com.jayfeng.lesscode.core.c_2.a(MeAlbumActivity.this, listData, new int[]{R.layout.activity_me_album_grid_item_add, R.layout.activity_me_album_grid_item}, new com.jayfeng.lesscode.core.c_2.c_3<Album>() {
                            @Override
                            public View getView(final int position, View view, com.jayfeng.lesscode.core.c_2.f holder, final Album data) {
                                final RoundedImageView imgView = (RoundedImageView) holder.a(view, R.id.img);
                                final RoundedImageView auditView = (RoundedImageView) holder.a(view, R.id.audit);
                                // The placeholder cell skips image loading and the audit badge
                                // entirely.
                                if (getItemViewType(position) != 0) {
                                    // The image URL is sDomainMuaiImage plus the album's img_url,
                                    // resized through getSuitableImageUrlByWidth. The width passed
                                    // in is (first j.a value minus j.a(60.0f)) divided by four.
                                    String url_ = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + data.getImg_url()
                                            , (j.a(MeAlbumActivity.this) - j.a(60.0f)) / 4);
                                    d_2.a().a(url_, imgView, new a_2() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, b_2 failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            // The audit badge sits over the photo, so it is
                                            // invalidated once the bitmap arrives to redraw it on
                                            // top.
                                            auditView.invalidate();
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    });

                                    // Audit "0" shows the pending badge and "1" hides it. Any
                                    // other value leaves the badge as it was.
                                    if (AUDIT_ING.equals(data.getAudit())) {
                                        auditView.setVisibility(View.VISIBLE);
                                    } else if (AUDIT_PASS.equals(data.getAudit())) {
                                        auditView.setVisibility(View.GONE);
                                    }
                                }
                                return view;
                            }

                            @Override
                            public boolean isEnabled(int position) {
                                // Returning true keeps every cell clickable, including the
                                // placeholder at position 0 that opens the selector.
                                return true;
                            }

                            @Override
                            public int getItemViewType(int position) {
                                if (position == 0) {
                                    return 0;
                                }
                                return 1;
                            }

                        });
                    } else {
                        // Visitor adapter: one layout for all cells, and every position is a real
                        // photo, with the same sizing and audit-badge rules as the owner's cells.
                        adapter = com.jayfeng.lesscode.core.c_2.a(MeAlbumActivity.this, listData, R.layout.activity_me_album_grid_item, new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
                            @Override
                            public View getView(int position, View view, com.jayfeng.lesscode.core.c_2.f holder, final Album data) {
                                final ImageView imgView = (ImageView) holder.a(view, R.id.img);
                                final RoundedImageView auditView = (RoundedImageView) holder.a(view, R.id.audit);
                                String url_ = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + data.getImg_url()
                                        , (j.a(MeAlbumActivity.this) - j.a(60.0f)) / 4);


                                d_2.a().a(url_, imgView, new a_2() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, b_2 failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        auditView.invalidate();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });

                                if (AUDIT_ING.equals(data.getAudit())) {
                                    auditView.setVisibility(View.VISIBLE);
                                } else if (AUDIT_PASS.equals(data.getAudit())) {
                                    auditView.setVisibility(View.GONE);
                                }

                                return view;
                            }
                        });
                    }
                    gridView.setAdapter(adapter);
                    // In owner mode the placeholder keeps listData from being empty, so this
                    // explicit show applies only to a visitor whose album has no photos.
                    if (listData == null || listData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    gridView.setEmptyView(emptyView);
                    cancelLoadingDialog();
                }
            });

            // The listener is attached here rather than in onCreate, so it exists only after a
            // request has been started for a non-empty userId.
            addMediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event("album_add_av");
                    initMedioList();
                }
            });

        }//else
    }

    /**
     * Both buttons are hidden while the download runs, so the user cannot start a second one. A
     * finished download calls playAudio, while an error calls pauseAudio, which restores the play
     * button.
     */
    final void downloadAudio() {
        AudioDownload.download(audioUrl, new AudioDownload.DownloadCallBack() {
            @Override
            public void onStart() {
                audioPlayView.setVisibility(View.GONE);
                audioPauseView.setVisibility(View.GONE);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onFinished() {
                playAudio();
            }

            @Override
            public void onError(String errMessage) {
                pauseAudio();
            }
        });
    }

    /**
     * The button swap runs on the UI thread. The MediaManager call runs on a new thread, so
     * starting or resuming playback stays off the UI thread. A paused player is resumed; otherwise
     * playback starts from audioUrl.
     */
    final void playAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPlayView.setVisibility(View.GONE);
                audioPauseView.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        if (MediaManager.isPause()) {
                            MediaManager.resume();
                        } else {
                            MediaManager.playSound(audioUrl, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // The completion listener hands the view changes back to the
                                    // UI thread, which restores the play button whichever thread
                                    // reports the end.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            audioPlayView.setVisibility(View.VISIBLE);
                                            audioPauseView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Pausing and the button swap are both posted to the UI thread, so this is also reachable from
     * the download error callback.
     */
    final void pauseAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaManager.pause();
                audioPlayView.setVisibility(View.VISIBLE);
                audioPauseView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a fresh popup with two actions each time it is called and anchors it at the bottom of
     * headerView.
     */
    final void initMedioList() {
        ArrayList<EventAciton> actionList = new ArrayList<EventAciton>();

        actionList.add(new EventAciton(getString(R.string.popup_vedio_introduce_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event("album_add_video");
                bottomp.dismiss();
            }
        }));
        actionList.add(new EventAciton(getString(R.string.popup_audio_introduce_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event("album_add_audio");
                Intent i = new Intent();
                // The audio recorder screen is started by a class name held in a string resource,
                // resolved inside this app's own package.
                i.setClassName(getPackageName(), getString(R.string.class_me_audio_activity));
                startActivity(i);
                bottomp.dismiss();
            }
        }));

        bottomp = new BottomPopupWindow(MeAlbumActivity.this, actionList);
        bottomp.showAtLocation(headerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Reloads the album after each upload without rebuilding the adapter, so the adapter set by
     * initListData must already exist. The placeholder is always re-added at index 0. The only
     * path here starts from the add cell, which only the owner has. On failure only a message is
     * shown, and the current list stays.
     */
    final void updateListData() {
        JsonRequest request = new JsonRequest(AlbumListJson.class);
        request.setUrl(WebConfig.getImageListUrl(userId));

        spiceManager.a(request, new com.g.a.a.e.b.c_2<AlbumListJson>() {
            @Override
            public void onRequestFailure(com.g.a.a.c.a.e spiceException) {
                toast(getString(R.string.me_album_list_update_failure));
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(AlbumListJson o) {
                if (listData == null) {
                    listData = new ArrayList<Album>();
                }
                listData.clear();

                listData.add(new Album());
                ListJson<Album> data;
                data = o.getResult();

                // The adapter holds this same listData instance, so refilling it in place and
                // notifying it updates the grid.
                listData.addAll(data.getData());
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Only a RESULT_OK return with at least one selected path starts an upload. The loading dialog
     * then shows the uploading text until the chain ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayListExtra("select_result");
            if (selectedPaths.size() > 0) {
                requestTokenAndUpload();
                showLoadingDialog(getStringByIds(R.string.dialog_upload_imag_ing_text));
            }
        }
    }

    /**
     * One token is fetched for the whole batch, and the success string is passed unchanged to
     * every image's upload. Failure, or a code other than WebConfig.CODE_SUCCESS, shows a
     * retry-later message and closes the dialog, and nothing is uploaded.
     */
    private void requestTokenAndUpload() {
        JsonRequest request = new JsonRequest(StringJson.class);
        request.setUrl(WebConfig.getUploadToken("money-image"));

        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(com.g.a.a.c.a.e spiceException) {
                spiceException.printStackTrace();
                x.a(MeAlbumActivity.this, getStringByIds(R.string.toast_upload_failure_try_later_text));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onRequestSuccess(StringJson stringJson) {
                if (stringJson.getCode() == WebConfig.CODE_SUCCESS) {
                    String result = stringJson.getResult().getSuccess();
                    uploadBatchImageToAlbum(0, result);
                } else {
                    x.a(MeAlbumActivity.this, getStringByIds(R.string.toast_upload_failure_try_later_text));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Uploads the single image at selectedPaths[index]. The callbacks in uploadBatchCallBack call
     * this again with index + 1, so images go one at a time in list order.
     */
    public void uploadBatchImageToAlbum(final int index, String result) {
        UploadBusiness.uploadBatchImageToAlbum(spiceManager, result, selectedPaths, index, uploadBatchCallBack);
    }


    /**
     * Turns per-image outcomes into UI changes. Both methods close the dialog when index is the
     * last position, so a batch ends the same way whether its last image succeeded or failed.
     */
    UploadBusiness.UploadBatchResultCallBack uploadBatchResultCallBack = new UploadBusiness.UploadBatchResultCallBack() {
        @Override
        public void onOneSuccess(int index) {
            // The progress text is built from index + 1 and the batch size: with three paths,
            // index 0 gives "1/3". The album is reloaded after every success, so photos appear one
            // by one.
            loadingDialog.setLoadingText(String.format(getString(R.string.dialog_already_upload_text), (index + 1) + "/" + selectedPaths.size()));
            updateListData();
            if (index == selectedPaths.size() - 1) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onOneFailure(int index) {
            // The failure message names the image by its one-based number. A reload runs only
            // after the final image, so the grid still catches up with any earlier successes.
            x.a(MeAlbumActivity.this, String.format(getString(R.string.dialog_upload_image_failure_text), (index + 1)));
            if (index == selectedPaths.size() - 1) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                updateListData();
            }
        }
    };


    /**
     * Moves the batch from one image to the next. Each failure and each update success reports to
     * uploadBatchResultCallBack, then calls uploadBatchImageToAlbum for index + 1 unless index is
     * the last one. With three paths, index 2 reports and stops.
     */
    private UploadBusiness.UploadBatchCallBack uploadBatchCallBack = new UploadBusiness.UploadBatchCallBack() {
        @Override
        public void onImageUploadSuccess(int index) {
            // Upload success only logs; the chain moves on only from the update callbacks or an
            // upload failure.
            q.b("onImageUploadSuccess:" + index);
        }

        @Override
        public void onImageUploadFailure(int index, String result, String errorMessage) {
            q.b("onImageUploadFailure:" + index + ", message:" + errorMessage);
            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneFailure(index);
            }
            // A failed upload does not stop the batch; the next image is still tried with the same
            // token string.
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, result);
            }
        }

        @Override
        public void onImageUpdateSuccess(int index, String result) {
            q.b("onImageUpdateSuccess:" + index);
            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneSuccess(index);
            }
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, result);
            }
        }

        @Override
        public void onImageUpdateFaulure(int index, String result) {
            q.b("onImageUpdateFaulure:" + index);
            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneFailure(index);
            }
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, result);
            }
        }
    };


    /**
     * MediaManager is released and the buttons reset to the play state, so returning to the screen
     * always starts from play. spiceManager.b() is checked before calling c(), pairing with the
     * a(this) call made in onStart.
     */
    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        MediaManager.release();

        audioPlayView.setVisibility(View.VISIBLE);
        audioPauseView.setVisibility(View.GONE);

        super.onStop();
    }

    /**
     * Runs spiceManager.a(this) before the superclass start, on every start of the activity.
     */
    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }


    /**
     * Stops any playback still running before releasing MediaManager. Unregistering here ends the
     * EventBus callbacks below.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MediaManager.isPlaying()) {
            MediaManager.stop();
        }
        // This is the counterpart of the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
        MediaManager.release();
    }


    /**
     * Reloads the whole album and rebuilds the adapter, so a photo deleted elsewhere disappears
     * from the grid.
     */
    public void onEvent(DeleteImageEvent deleteImageEvent) {
        initListData();
    }

    /**
     * Re-runs the video setup from the current user object. Nothing changes while its video URL is
     * empty.
     */
    public void onEvent(UpdateVideoEvent updateVideoEvent) {
        initVideo();
    }

    /**
     * Re-runs the audio setup, which attaches fresh click listeners and recomputes audioUrl from
     * the current user object.
     */
    public void onEvent(UpdateAudioEvent updateAudioEvent) {
        initAudio();
    }

}
