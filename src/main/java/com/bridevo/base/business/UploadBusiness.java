package com.bridevo.base.business;

import android.text.TextUtils;

import com.g.a.a.c_2;
import com.qiniu.android.c.n;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

import java.util.List;
import java.util.UUID;

public class UploadBusiness {
	/**
	 * MEDIA_TYPE_AUDIO and MEDIA_TYPE_VIDEO choose the is_head value and the file name used by
	 * uploadMedia. Any other value falls back to the audio name and sends no is_head.
	 */
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * IS_HEAD_* are the string values sent as "is_head" when a key is registered: "0" album, "1"
	 * avatar, "2" audio, "3" video.
	 */
	public static final String IS_HEAD_ALBUM = "0";
	public static final String IS_HEAD_AVATAR = "1";
	public static final String IS_HEAD_AUDIO = "2";
	public static final String IS_HEAD_VIDEO = "3";

	public interface UploadCallBack {
		public void onTokenSuccess();

		public void onTokenFailure();

		public void onImageUploadSuccess();

		public void onImageUploadFailure();

		public void onImageUpdateSuccess();

		public void onImageUpdateFaulure(String errMsg);
	}

	public interface UploadBatchCallBack {
		public void onImageUploadSuccess(int index);

		public void onImageUploadFailure(int index, String token, String description);

		public void onImageUpdateSuccess(int index, String token);

		public void onImageUpdateFaulure(int index, String token);
	}

	public interface UploadBatchResultCallBack {
		public void onOneSuccess(int index);

		public void onOneFailure(int index);
	}

	public interface UploadMediaCallBack {
		public void onTokenSuccess();

		public void onTokenFailure();

		public void onMediaUploadSuccess();

		public void onMediaUploadFailure();

		public void onMediaUpdateSuccess(String path);

		public void onMediaUpdateFailure(String errMsg);
	}

	/**
	 * Single image flow. It fetches a "money-image" token, makes a thumbnail, sends it, then
	 * registers the key, with each stage reported through uploadCallBack. A null path stops before
	 * any request.
	 */
	public static void uploadImageToAlbum(c_2 spiceManager, final String path,
			final UploadCallBack uploadCallBack, final boolean isAvatar) {
		if (path == null) {
			uploadCallBack.onImageUpdateFaulure("path is null");
			return;
		}

		JsonRequest gouDaTokenRequest = new JsonRequest(StringJson.class);
		gouDaTokenRequest.setUrl(WebConfig.getUploadToken("money-image"));
		spiceManager.a(gouDaTokenRequest,
				new UploadBusiness$1(uploadCallBack, path, isAvatar, spiceManager));
	}

	/**
	 * Handles one entry of a batch. The caller supplies the token, and index must be a valid
	 * position in imgPathList. The entry is always registered as an album image.
	 */
	public static void uploadBatchImageToAlbum(final c_2 spiceManager, final String token,
			final List<String> imgPathList, final int index, final UploadBatchCallBack uploadBatchCallBack) {
		n uploadManager = new n();
		// 压缩大图，以免 OOM
		String savePath = ImageUtils.saveThumbnailImage(
				imgPathList.get(index), 600);
		// An empty thumbnail path reports failure with an empty description and sends nothing.
		if (TextUtils.isEmpty(savePath)) {
			if (uploadBatchCallBack != null) {
				uploadBatchCallBack.onImageUploadFailure(index, token, "");
			}
			return;
		}
		// The key is "new-" + user id + "-" + random UUID, for example "new-42-<uuid>", so the
		// same file uploaded twice gets distinct keys.
		uploadManager.a(savePath, "new-"
				+ Config.getUserId() + "-"
				+ UUID.randomUUID().toString(), token,
				new UploadBusiness$2(uploadBatchCallBack, index, spiceManager, token), null);
	}

	/**
	 * Audio and video both use the "money-sound" token.
	 */
	public static void uploadMedia(c_2 spiceManager, final String path,
			final int mediaType, final long duration, final UploadMediaCallBack uploadCallBack) {
		JsonRequest gouDaTokenRequest = new JsonRequest(StringJson.class);
		gouDaTokenRequest.setUrl(WebConfig.getUploadToken("money-sound"));
		spiceManager.a(gouDaTokenRequest,
				new UploadBusiness$3(uploadCallBack, path, duration, mediaType, spiceManager));
	}
}
