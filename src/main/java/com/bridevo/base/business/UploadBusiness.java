package com.bridevo.base.business;

import android.text.TextUtils;

import com.g.a.a.c_2;
import com.qiniu.android.b.m;
import com.qiniu.android.c.l;
import com.qiniu.android.c.n;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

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
	 * Callback of the chat uploads: success hands on an answer whose getData() is the uploaded
	 * file's key (the path under the image or sound domain).
	 */
	public interface UploadCallback {
		public void uploadSuccess(StringJson response);

		public void uploadFailure();
	}

	/**
	 * Chat image: sends a 600 px thumbnail of the file with the token given (of the scope's
	 * bucket, WebConfig.IMAGE_SCOPE_MONEY), under the key "new-" + user id + "-" + random UUID.
	 * Nothing is registered with the album.
	 */
	public static void uploadImage(c_2 spiceManager, String token, File file, String scope,
			UploadCallback uploadCallback) {
		String savePath = ImageUtils.saveThumbnailImage(file.getPath(), 600);
		if (TextUtils.isEmpty(savePath)) {
			uploadCallback.uploadFailure();
			return;
		}
		new n().a(savePath, "new-" + Config.getUserId() + "-" + UUID.randomUUID().toString(), token,
				new ChatUploadListener(uploadCallback), null);
	}

	/**
	 * Chat voice: sends the file as it is with the token given (WebConfig.AUDIO_SCOPE_MONEY),
	 * under "new-" + the media file name with its duration.
	 */
	public static void uploadAudio(c_2 spiceManager, String token, File file, String scope,
			UploadCallback uploadCallback) {
		String res = MediaUtil.generateMediaFile(MEDIA_TYPE_AUDIO, MediaUtil.getMediaDuration(file.getPath()));
		new n().a(file.getPath(), "new-" + res, token, new ChatUploadListener(uploadCallback), null);
	}

	/**
	 * The single image flow reported through an UploadCallback: success once the key is
	 * registered (code 200), failure at whichever stage fails.
	 */
	public static void uploadImageToAlbum(c_2 spiceManager, final String path,
			final UploadCallback uploadCallback, final boolean isAvatar) {
		uploadImageToAlbum(spiceManager, path, new AlbumUploadCallBack(uploadCallback), isAvatar);
	}

	/** An answer made here, in the shape the server gives: {"code", "message", "result": {"success"}}. */
	static StringJson answer(int code, String data) {
		try {
			JSONObject result = new JSONObject().put("success", data);
			String json = new JSONObject().put("code", code).put("message", "").put("result", result).toString();
			return Config.getJacksonFactory().a(json).a(StringJson.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Transfer listener of the chat uploads. */
	static class ChatUploadListener implements l {
		final UploadCallback uploadCallback;

		ChatUploadListener(UploadCallback uploadCallback) {
			this.uploadCallback = uploadCallback;
		}

		@Override
		public void complete(String key, m info, JSONObject response) {
			if (uploadCallback == null) {
				return;
			}
			if (info.b()) {
				uploadCallback.uploadSuccess(answer(200, key));
			} else {
				uploadCallback.uploadFailure();
			}
		}
	}

	/** Hands the stages of the single image flow on to an UploadCallback. */
	static class AlbumUploadCallBack implements UploadCallBack {
		final UploadCallback uploadCallback;

		AlbumUploadCallBack(UploadCallback uploadCallback) {
			this.uploadCallback = uploadCallback;
		}

		public void onTokenSuccess() {
		}

		public void onTokenFailure() {
			uploadCallback.uploadFailure();
		}

		public void onImageUploadSuccess() {
		}

		public void onImageUploadFailure() {
			uploadCallback.uploadFailure();
		}

		public void onImageUpdateSuccess() {
			uploadCallback.uploadSuccess(answer(200, ""));
		}

		public void onImageUpdateFaulure(String errMsg) {
			uploadCallback.uploadFailure();
		}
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
