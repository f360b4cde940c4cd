/*
 * Shows one user's album as an image grid loaded from the server for the "user_id" intent extra.
 * When opened with "album_from" set to "me", it also lets the user pick images and upload them. On
 * first load, initListData builds the adapter and wires the empty view. Later, updateListData
 * refills the same listData list in place and notifies that adapter. An upload runs
 * onActivityResult, then requestTokenAndUpload, then uploadBatchImageToAlbum for each index of
 * selectedPaths, and the two callback fields chain the indexes, update the dialog text and refresh
 * the grid. A DeleteImageEvent from EventBus reloads the whole list.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.DeleteImageEvent;
import com.bridevo.base.model.Album;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.AlbumListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.widget.EmptyView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class OtherAlbumActivity extends ExtendBaseActivity {

    /**
     * Read from the "user_id" extra; it may be null, in which case no album request is ever sent.
     */
    String userId;
    /**
     * Only the value "me" changes behaviour: it adds the upload button and is forwarded to the
     * gallery screen.
     */
    String from;

    /**
     * Null until the first successful load; the adapter is built on this exact list object, so
     * later refreshes must change its contents rather than replace it.
     */
    List<Album> listData;
    BaseAdapter adapter;
    GridView gridView;

    EmptyView emptyView;

    private String title;

    /**
     * Every request in this activity, including each step of the batch upload, goes through this
     * one instance built on HttpClientSpiceService.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Request code used to launch the multi-image picker from the upload button.
     */
    private static final int ALBUM_REQUEST_CODE = 8333;
    /**
     * Values of Album.getAudit(): "0" shows the audit badge on a tile and "1" hides it; any other
     * value leaves the badge's visibility as the recycled view had it.
     */
    private static final String AUDIT_ING = "0";
    private static final String AUDIT_PASS = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other_album);
        userId = getIntent().getStringExtra("user_id");
        title = getIntent().getStringExtra("title");
        // A "title" extra replaces the default album title in the header.
        if (title != null) {
            initHeaderView(title, true);
        } else {
            initHeaderView(R.string.title_activity_profile_album, true);
        }
        from = getIntent().getStringExtra("album_from");

        // Must be registered for onEvent(DeleteImageEvent) to be called; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Only the owner's album gets an upload button; other users' albums are view-only.
        if ("me".equals(from)) {
            headerView.showRightTextView("上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherAlbumActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", Config.ALBUM_SELECT_MUNBER_MAX);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                }
            });
        }

        gridView = ac.a(this, R.id.gridview);
        emptyView = ac.a(this, R.id.empty);
        emptyView.setEmptyText(R.string.empty_album_list);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery gets the whole album as two parallel lists, URLs and ids at the same
                // index, plus the tapped position, so it can page through every image.
                ArrayList<String> imageUrls = new ArrayList<String>();
                ArrayList<String> imageIds = new ArrayList<String>();

                for (int i = 0; i < listData.size(); i++) {
                    imageUrls.add(listData.get(i).getImg_url());
                    imageIds.add(listData.get(i).getId());
                }


                Intent intent = new Intent(OtherAlbumActivity.this, MeAlbumGalleryActivity.class);
                intent.putExtra("user_id", userId);
                intent.putStringArrayListExtra("album_list", imageUrls);
                intent.putStringArrayListExtra("album_list_ids", imageIds);
                intent.putExtra("album_list_pos", position);
                if ("me".equals(from)) {
                    intent.putExtra("album_from", from);
                }
                startActivity(intent);
                // The grid closes once the gallery opens, so returning from the gallery does not
                // land back on this screen.
                finish();
            }
        });


        initLoadingDialog();
        // The dialog cannot be dismissed by the user; every path in initListData cancels it
        // itself.
        loadingDialog.setCancelable(false);
        showLoadingDialog(getStringByIds(R.string.dialog_loading_text) + "...");
        initListData();
    }

    private void initListData() {
            // An empty or null user id sends no request: a message is shown, the dialog is closed
            // and the grid is left with no adapter.
            if (TextUtils.isEmpty(userId)) {
                x.a(OtherAlbumActivity.this, "Not found the user.");
                cancelLoadingDialog();
            } else {
                JsonRequest<AlbumListJson> request;

                request = new JsonRequest<>(AlbumListJson.class);
                request.setUrl(WebConfig.getImageListUrl(userId));
                spiceManager.a(request, new com.g.a.a.e.b.c_2<AlbumListJson>() {
                    @Override
                    public void onRequestFailure(e spiceException) {
                        toast(getStringByIds(R.string.toast_imag_load_failure_text));
                        spiceException.printStackTrace();
                        cancelLoadingDialog();
                        // Attaching the empty view on failure makes the grid, which has no adapter
                        // yet, show the empty text instead of a blank area.
                        gridView.setEmptyView(emptyView);
                    }

                    @Override
                    public void onRequestSuccess(AlbumListJson albumListJson) {
                        // This replaces listData with the server's list, and a fresh adapter is
                        // built on it, so a reload after a delete discards the old adapter
                        // entirely.
                        listData = albumListJson.getResult().getData();
                        adapter = com.jayfeng.lesscode.core.c_2.a(OtherAlbumActivity.this, listData, R.layout.activity_profile_album_grid_item, new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
                            @Override
                            public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f holder, Album item) {
                                ImageView imageView = (ImageView) holder.a(convertView, R.id.img);
                                View auditStatus = holder.a(convertView, R.id.audit);

                                // Thumbnail sized to a third of the screen width
                                String url = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + item.getImg_url(), j.a(OtherAlbumActivity.this) / 3);
                                d_2.a().a(url, imageView);
                                // Each grid tile loads its thumbnail from the image domain plus
                                // the item's relative img_url, then sets the audit badge from the
                                // item's audit value.
                                if (AUDIT_ING.equals(item.getAudit())) {
                                    auditStatus.setVisibility(View.VISIBLE);
                                } else if (AUDIT_PASS.equals(item.getAudit())) {
                                    auditStatus.setVisibility(View.GONE);
                                }
                                return convertView;
                            }
                        });

                        gridView.setAdapter(adapter);
                        // An empty result shows the empty view straight away as well as
                        // registering it with the grid.
                        if (listData.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        gridView.setEmptyView(emptyView);

                        cancelLoadingDialog();
                    }
                });
            }
    }

    /**
     * Refreshes the grid without a dialog. It keeps the same list object so the adapter from
     * initListData sees the new rows; if that first load never succeeded, only listData is filled
     * and nothing is notified.
     */
    final void updateListData() {
            JsonRequest<AlbumListJson> request;

            request = new JsonRequest<>(AlbumListJson.class);
            request.setUrl(WebConfig.getImageListUrl(userId));
            spiceManager.a(request, new com.g.a.a.e.b.c_2<AlbumListJson>() {
                @Override
                public void onRequestFailure(e spiceException) {
                    toast(getString(R.string.me_album_list_update_failure));
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(AlbumListJson albumListJson) {
                    if (listData == null) {
                        listData = new ArrayList<Album>();
                    }
                    listData.clear();
                    listData.addAll(albumListJson.getResult().getData());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Local paths returned by the picker; upload callbacks use its size to tell when the last
     * index (size minus one) has been handled.
     */
    ArrayList<String> selectedPaths;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with at least one path starts an upload; the upload text then replaces
        // the dialog's text.
        if (resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayListExtra("select_result");
            if (selectedPaths.size() > 0) {
                requestTokenAndUpload();
                showLoadingDialog(getStringByIds(R.string.dialog_upload_imag_ing_text));
            }
        }
    }

    private void requestTokenAndUpload() {

        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // An upload token is requested first; the same token string is passed along to every image
        // in the batch.
        request.setUrl(WebConfig.getUploadToken("money-image"));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
                x.a(OtherAlbumActivity.this, getStringByIds(R.string.toast_upload_failure_try_later_text));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onRequestSuccess(StringJson stringJson) {
                // Only a response code equal to WebConfig.CODE_SUCCESS starts the chain at index
                // 0; any other code ends it with a message and closes the dialog.
                if (stringJson.getCode() == WebConfig.CODE_SUCCESS) {
                    uploadBatchImageToAlbum(0, stringJson.getResult().getSuccess());
                } else {
                    x.a(OtherAlbumActivity.this, getStringByIds(R.string.toast_upload_failure_try_later_text));
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Uploads the single path at index; the callbacks below call this again with index + 1 to move
     * through the list.
     */
    public void uploadBatchImageToAlbum(int index, String uploadToken) {

        UploadBusiness.uploadBatchImageToAlbum(spiceManager, uploadToken, selectedPaths, index, uploadBatchCallBack);
    }

    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    // Uploads the selected images one after another, moving on to the next one whatever the outcome
    private UploadBusiness.UploadBatchCallBack uploadBatchCallBack = new UploadBusiness.UploadBatchCallBack() {
        @Override
        public void onImageUploadSuccess(int index) {

            // Only logs; moving to the next index happens in the update and failure callbacks.
            q.b("onImageUploadSuccess:" + index);
        }

        @Override
        public void onImageUploadFailure(int index, String uploadToken, String message) {
            q.b("onImageUploadFailure:" + index + ", message:" + message);
            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneFailure(index);
            }
            // With 3 paths the indexes run 0, 1, 2; at index 2 the check 2 < 2 fails, so the chain
            // stops after the last image.
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, uploadToken);
            }
        }

        @Override
        public void onImageUpdateSuccess(int index, String uploadToken) {
            q.b("onImageUpdateSuccess:" + index);

            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneSuccess(index);
            }
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, uploadToken);
            }
        }

        @Override
        public void onImageUpdateFaulure(int index, String uploadToken) {
            q.b("onImageUpdateFaulure:" + index);

            if (uploadBatchResultCallBack != null) {
                uploadBatchResultCallBack.onOneFailure(index);
            }
            if (index < selectedPaths.size() - 1) {
                uploadBatchImageToAlbum(index + 1, uploadToken);
            }
        }
    };

    /**
     * Turns per-image outcomes into dialog progress and grid refreshes; the last index decides
     * when the dialog closes.
     */
    UploadBusiness.UploadBatchResultCallBack uploadBatchResultCallBack = new UploadBusiness.UploadBatchResultCallBack() {
        @Override
        public void onOneSuccess(int index) {
            // Progress is shown 1-based: with index 1 of 3 paths the text gets "2/3". The grid is
            // refreshed after every successful image.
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
            // The failed image is named by its 1-based position, so index 0 is reported as image
            // 1.
            x.a(OtherAlbumActivity.this, String.format(getString(R.string.dialog_upload_image_failure_text), index + 1));
            // A failure on the last image also closes the dialog and refreshes the grid once, so
            // earlier successes still appear.
            if (index == selectedPaths.size() - 1) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                updateListData();
            }
        }
    };

    /**
     * Any DeleteImageEvent triggers a full reload, which rebuilds the adapter on a new list.
     */
    public void onEvent(DeleteImageEvent event) {
        initListData();
    }
}
