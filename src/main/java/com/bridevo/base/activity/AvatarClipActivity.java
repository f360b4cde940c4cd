/*
 * Shows a picked image as a thumbnail in a square clip view; on confirm it clips the image, saves
 * the clip and uploads it through UploadBusiness as the new avatar. The intent supplies the image
 * path and where the screen was opened from, and that origin only changes the success message. A
 * successful update posts UpdateUserEvent, marks task "1" finished, returns RESULT_OK and closes.
 * Any failure just closes the loading dialog so the user can confirm again or cancel.
 */
package com.bridevo.base.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.bridevo.base.R;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.widget.clipimage.ClipSquareImageView;
import de.greenrobot.event.EventBus;

/**
 * 头像裁剪页面
 */

public class AvatarClipActivity extends ExtendBaseActivity {

	/**
	 * Intent extra keys: PATH holds the source image file path, FROM one of the FROM_ values, with
	 * FROM_MAIN used when it is absent.
	 */
	public static final String PATH = "path";

	public static final String FROM = "from";
	
	public static final int FROM_MAIN = 0;
	
	public static final int FROM_CHAT = 1;

	int from;

	private String imagePath;
	private Bitmap thumbnailBitmap;

	ClipSquareImageView clipSquareImageView;

	private Button confirmButton;

	private Button cancelButton;

	c_2 spiceManager = new c_2(HttpClientSpiceService.class);;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_clip);
		
		initLoadingDialog();

		imagePath = getIntent().getStringExtra(PATH);
		from = getIntent().getIntExtra(FROM, FROM_MAIN);
		
		clipSquareImageView = (ClipSquareImageView) ac.a(this, R.id.clipImageView);
		
		confirmButton = (Button) ac.a(this, R.id.confirm);
		cancelButton = (Button) ac.a(this, R.id.cancel);

		// Only this thumbnail is kept and shown; it is recycled in onDestroy, after the view is
		// gone.
		thumbnailBitmap = ImageUtils.getThumbnailBitmap(imagePath, j.a(300.f));
		clipSquareImageView.setImageBitmap(thumbnailBitmap);
		

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				event("head_change_confirm");
				
				showLoadingDialog(getStringByIds(R.string.dialog_uploading_head_text)+"...");
								
				// The clip runs in a runnable posted to this thread's Handler, so onClick returns
				// first and the loading dialog can appear before the clip and save run.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						Bitmap bitmap = clipSquareImageView.clip();
						if (bitmap != null) {
							String avatarPath = ImageUtils.saveThumbnailBitmap(bitmap);
							//上传头像
							uploadAvatar(avatarPath);
						}else{
							cancelLoadingDialog();
						}
						 // Only the saved file path is uploaded, so the clipped bitmap can be
						 // recycled at once; a null clip just closes the dialog and uploads
						 // nothing.
						 if(bitmap != null && !bitmap.isRecycled()){
				             bitmap.recycle();
				         }
					}
				}, 100);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				event("head_change_cancel");
				finish();
			}
		});

	}

	/**
	 * 上传头像
	 */

	final void uploadAvatar(final String avatarPath) {
		
		// The dialog opened on confirm cannot be dismissed during the upload; the token and upload
		// success steps only log, so it stays up until the final update succeeds or any step
		// fails.
		loadingDialog.setCancelable(false);

		// 上传图片并且更新用户头像
		UploadBusiness.uploadImageToAlbum(spiceManager, avatarPath, new UploadBusiness.UploadCallBack() {

			@Override
			public void onTokenSuccess() {
				q.a("token success");
			}

			@Override
			public void onTokenFailure() {
				event("avatar_upload_day_result", "result","failure");
				q.b("token failure");
				cancelLoadingDialog();
			}

			@Override
			public void onImageUploadSuccess() {
				q.a("image upload success");
			}

			@Override
			public void onImageUploadFailure() {
				event("avatar_upload_day_result", "result","failure");
				
				q.b("image upload failure");
				cancelLoadingDialog();
			}

			@Override
			public void onImageUpdateSuccess() {
				event("avatar_upload_day_result", "result","success");
				
				q.a("image update success");
				cancelLoadingDialog();
				// A from value other than FROM_CHAT or FROM_MAIN gets no toast, but the rest of
				// the success path still runs.
				if (from == FROM_CHAT) {//从聊天页面进入
					toast(getString(R.string.toast_upload_head_success_go_text));
				}else if (from == FROM_MAIN) {//从主页进入
					toast(getString(R.string.toast_upload_head_success_text));
					
				}
				EventBus.getDefault().post(new UpdateUserEvent());
				TaskPresenter.getInstance().finishTask(spiceManager, "1");

				setResult(RESULT_OK, null);
				
				finish();
			}

			@Override
			public void onImageUpdateFaulure(String errorMessage) {
				event("avatar_upload_day_result", "result","failure");

				cancelLoadingDialog();

				q.b("image update failure:" + errorMessage);
			}

		}, true);
	}

	@Override
	protected void onStop() {
		
		if(spiceManager.b()){
			spiceManager.c();
		}
		
		// MediaManager.stop is called each time the screen leaves the front, along with the
		// spiceManager check above.
		MediaManager.stop();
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
		 if(thumbnailBitmap != null && !thumbnailBitmap.isRecycled()){
			 thumbnailBitmap.recycle();
		 }
	}
	
	
	
}
