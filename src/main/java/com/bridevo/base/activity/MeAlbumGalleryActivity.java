/*
 * Pages full screen through album images whose URLs and ids arrive as parallel intent lists,
 * titling each as position/total. When the viewed user id matches Config.getUserId(), a delete
 * button confirms and sends a delete request for the image's id. On success the entry leaves both
 * lists, the pager is rebuilt, a DeleteImageEvent is posted, and the screen closes once the album
 * is empty. For other users an "all" button can open MeAlbumActivity. A Handler passed to the
 * pager adapter toggles the header on each message.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.adapter.AlbumPagerAdapter;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.DeleteImageEvent;
import com.bridevo.base.model.User;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.ViewPagerFixed;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeAlbumGalleryActivity extends ExtendBaseActivity {
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * Index-aligned with albumListIds; deletions remove the same index from both.
     */
    List<String> albumList;
    List<String> albumListIds;
    private AlbumPagerAdapter albumPagerAdapter;
    private ViewPagerFixed bigViewPager;
    CommonDialog dialog;
    private boolean fromMeblum;

    /**
     * True while the header is visible; each handler message flips it.
     */
    boolean tag = true;

    Handler handler;
    /**
     * Index of the shown image; the page listener updates it and checkCurrentPos clamps it.
     */
    int currentPos = 0;
    User profileUser;

    String userid;
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_album_gallery);

        albumList = getIntent().getStringArrayListExtra("album_list");
        albumListIds = getIntent().getStringArrayListExtra("album_list_ids");
        currentPos = getIntent().getIntExtra("album_list_pos", 0);
        userid = getIntent().getStringExtra("user_id");
        username = getIntent().getStringExtra("user_name");
        fromMeblum = getIntent().getBooleanExtra("fromMeblum", false);
        profileUser = (User) getIntent().getExtras().getSerializable("user");


        initHeaderView("", true);
        headerView.setBgImage(R.drawable.trans);
        headerView.setTitleColor(Color.WHITE);
        headerView.setLeftImage(R.drawable.nav_btn_return_white);

        initLoadingDialog();
        // The loading dialog cannot be dismissed by the user; only the request callbacks close it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setLoadingText( getStringByIds(R.string.dialog_delete_ing_text) + "...");

        // The delete button appears only when the viewed user id equals the logged-in id; a null
        // userid falls to the other branch.
        if(Config.getUserId().equals(userid)){
            headerView.showRightImageView(R.drawable.nav_btn_delete2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new CommonDialog(MeAlbumGalleryActivity.this);
                    dialog.setTitle(getString(R.string.dialog_delete_image_text));
                    dialog.setContent(getString(R.string.dialog_delete_image_tip_text));
                    dialog.setConfirmText(getString(R.string.action_delete_text));
                    dialog.setConfirmOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // The index is checked before the dialog opens, then re-checked after
                            // clamping; if it is still out of range the dialog is closed again.
                            if (albumListIds != null && currentPos < albumListIds.size()) {
                                showLoadingDialog();
                                checkCurrentPos();
                                if(currentPos < albumListIds.size()){
                                    deleteImage(albumListIds.get(currentPos));
                                }else{
                                    cancelLoadingDialog();
                                }
                            }

                        }
                    });

                    dialog.show();
                }
            });
        }else{
            // profile进入album_gallery，门只显示一张头像且不是meabum跳入扫描无需显示all按钮
            if(albumList.size() > 1 && !fromMeblum){
                headerView.showRightTextView(getString(R.string.me_album_gallery_all_text),
                        getResources().getColor(R.color.global_primary_text_color_white),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This gallery finishes after starting the full album, so going
                                // back skips it.
                                Intent intent = new Intent(MeAlbumGalleryActivity.this, MeAlbumActivity.class);
                                event("profile_me_photo");

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user",profileUser);

                                intent.putExtra("user_id", userid);
                                intent.putExtra("title", username);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        }



        // big
        bigViewPager = ac.a(this, R.id.big);

        // Each message flips the header between GONE and VISIBLE, using tag to remember the
        // current state.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(tag){
                    headerView.setVisibility(View.GONE);
                    tag = false;
                }else{
                    headerView.setVisibility(View.VISIBLE);
                    tag = true;
                }
            }
        };

        updateBigViewAndTitle(currentPos);
    }

    /**
     * Rebuilds the pager from scratch with one inflated page per URL and a new adapter, so the
     * pages always match the lists after a deletion. Title example: i = 0 with 5 images reads
     * "1/5".
     */
    final void updateBigViewAndTitle(int i){

        List<View> listViews = new ArrayList<View>();
        for (int j = 0; j < albumList.size(); j++) {
            getLayoutInflater();
            listViews.add(LayoutInflater.from(this)
                    .inflate(R.layout.activity_profile_album_gallery_item_big, null));
        }

        albumPagerAdapter = new AlbumPagerAdapter(listViews, handler, albumList);
        bigViewPager.setAdapter(albumPagerAdapter);
        bigViewPager.setCurrentItem(i);
        bigViewPager.setOnPageChangeListener(new ViewPager.f() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                headerView.setTitle(position + 1 + "/" + albumList.size());
            }
        });

        // currentPos and the title are set here directly, so both match i whether or not the
        // listener fires for it.
        currentPos = i;
        headerView.setTitle(i + 1 + "/" + albumList.size());
    }

    /**
     * Sends the image id as the "data" post parameter, built by formatDeleteImageUrlJson with
     * false. On success it removes the entry at currentPos as it is when the response arrives.
     */
    final void deleteImage(String id){
        JsonRequest real = new JsonRequest(
                StringJson.class);
        real.setUrl(WebConfig.getAddOrDeleteImageUrl());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", Config.formatDeleteImageUrlJson(id,false));
        real.setPostParameters(params);
        spiceManager.a(real,
                new com.g.a.a.e.b.c_2<StringJson>() {

                    @Override
                    public void onRequestFailure(e arg0) {
                        Toast.makeText(MeAlbumGalleryActivity.this,
                                getStringByIds(R.string.toast_delete_imag_failure_text),
                                Toast.LENGTH_LONG).show();
                        arg0.printStackTrace();
                        cancelLoadingDialog();
                    }

                    @Override
                    public void onRequestSuccess(StringJson result) {
                        // The dialog is closed before the status check, so it closes even when
                        // checkResponseStatus rejects the response.
                        cancelLoadingDialog();
                        if(WebConfig.checkResponseStatus(result)){
                            EventBus.getDefault().post(new DeleteImageEvent());

                            // Example: with 3 images, deleting index 2 leaves 2, currentPos clamps
                            // to 1 and the title reads "2/2". Deleting the last image leaves 0,
                            // currentPos becomes -1, the title reads "0/0" and the activity
                            // finishes.
                            albumList.remove(currentPos);
                            albumListIds.remove(currentPos);
                            checkCurrentPos();
                            updateBigViewAndTitle(currentPos);
                            x.a(MeAlbumGalleryActivity.this, getString(R.string.toast_delete_success_text));

                            if(albumList.size()==0){
                                finish();
                            }

                        }
                    }

                });
    }

    /**
     * Clamps currentPos into 0..size-1; for an empty list the result is -1.
     */
    final void checkCurrentPos(){
        if(currentPos >= albumList.size()){
            currentPos = albumList.size()-1;
        }else if(currentPos<0){
            currentPos = 0;
        }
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

}
