/*
 * Sends chat files, album and avatar images, and audio or video, and for album, avatar and media
 * files also records the stored key with the server. The album and media flows ask for a token
 * through spiceManager, hand the file and a new key to n().a, and when info.b() is true post
 * img_url and is_head to the add-image address. Each stage is a listener that holds the one before
 * it, so later stages reach the callback, path, flags and spiceManager through that chain. The
 * batch flow takes its token from the caller and handles one list index per call, and the chat
 * uploads skip registration.
 */
package com.bridevo.base.business;

import android.text.TextUtils;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.q;
import com.qiniu.android.b.m;
import com.qiniu.android.c.l;
import com.qiniu.android.c.n;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UploadBusiness {
	/**
	 * Media type codes: they choose the kind of file name MediaUtil.generateMediaFile builds and
	 * which is_head value the media registration sends.
	 */
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Values of the is_head field posted with img_url when a key is registered: album and avatar
	 * come from the image flow, audio and video from the media flow.
	 */
	public static final String IS_HEAD_ALBUM = "0";
	public static final String IS_HEAD_AVATAR = "1";
	public static final String IS_HEAD_AUDIO = "2";
	public static final String IS_HEAD_VIDEO = "3";

	/**
	 * Stages of the album or avatar flow, in order: token, then upload, then update
	 * (registration). A failure at any stage ends the flow, so the receiver gets either one of the
	 * failure calls or, at the end, onImageUpdateSuccess.
	 */
	public interface UploadCallBack {
		public void onTokenSuccess();

		public void onTokenFailure();

		public void onImageUploadSuccess();

		public void onImageUploadFailure();

		public void onImageUpdateSuccess();

		public void onImageUpdateFaulure(String errMsg);
	}

	/**
	 * index and token are handed back exactly as they were given to uploadBatchImageToAlbum, so
	 * the receiver can tell which list item finished and still holds the token.
	 */
	public interface UploadBatchCallBack {
		public void onImageUploadSuccess(int index);

		/**
		 * description is "" when no thumbnail could be made, and info.toString() when the transfer
		 * itself fails.
		 */
		public void onImageUploadFailure(int index, String token, String description);

		public void onImageUpdateSuccess(int index, String token);

		public void onImageUpdateFaulure(int index, String token);
	}

	public interface UploadBatchResultCallBack {
		public void onOneSuccess(int index);

		public void onOneFailure(int index);
	}

	/**
	 * onMediaUpdateSuccess receives the key the file was stored under, not the local path.
	 */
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
		// A 600 px thumbnail is sent instead of the original. An empty or null result means no
		// thumbnail was made, and the upload is reported as failed before anything is sent.
		String savePath = ImageUtils.saveThumbnailImage(file.getPath(), 600);
		if (TextUtils.isEmpty(savePath)) {
			uploadCallback.uploadFailure();
			return;
		}
		// A fresh UUID gives every image its own key, even when the same file is sent twice.
		new n().a(savePath, "new-" + Config.getUserId() + "-" + UUID.randomUUID().toString(), token,
				new ChatUploadListener(uploadCallback), null);
	}

	/**
	 * Chat voice: sends the file as it is with the token given (WebConfig.AUDIO_SCOPE_MONEY),
	 * under "new-" + the media file name with its duration.
	 */
	public static void uploadAudio(c_2 spiceManager, String token, File file, String scope,
			UploadCallback uploadCallback) {
		// The key is built from the media file name for the clip's duration. The file itself is
		// sent unchanged.
		String res = MediaUtil.generateMediaFile(MEDIA_TYPE_AUDIO, MediaUtil.getMediaDuration(file.getPath()));
		new n().a(file.getPath(), "new-" + res, token, new ChatUploadListener(uploadCallback), null);
	}

	/**
	 * The single image flow reported through an UploadCallback: success once the key is
	 * registered (code 200), failure at whichever stage fails.
	 */
	public static void uploadImageToAlbum(c_2 spiceManager, final String path,
			final UploadCallback uploadCallback, final boolean isAvatar) {
		// AlbumUploadCallBack folds the six stage calls into a single success or failure on the
		// chat-style callback.
		uploadImageToAlbum(spiceManager, path, new AlbumUploadCallBack(uploadCallback), isAvatar);
	}

	/** An answer made here, in the shape the server gives: {"code", "message", "result": {"success"}}. */
	static StringJson answer(int code, String data) {
		try {
			// Example: answer(200, "new-7-abc") gives code 200, message "" and result.success
			// "new-7-abc".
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
			// With no callback the outcome is dropped.
			if (uploadCallback == null) {
				return;
			}
			// Only on success is the key wrapped in a code-200 answer. A failure carries no
			// details.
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

		/**
		 * Token and upload successes are intermediate stages, so they are ignored here. The caller
		 * hears only a final success or the first failure.
		 */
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
			// The answer's data is empty, so the registered key does not reach the caller through
			// this path.
			uploadCallback.uploadSuccess(answer(200, ""));
		}

		public void onImageUpdateFaulure(String errMsg) {
			uploadCallback.uploadFailure();
		}
	}

	public static void uploadImageToAlbum(c_2 spiceManager, final String path,
			final UploadCallBack uploadCallBack, final boolean isAvatar) {
		// A null path is reported as an update failure and no token is requested. Unlike the later
		// stages, uploadCallBack is not checked for null here.
		if (path == null) {
			uploadCallBack.onImageUpdateFaulure("path is null");
			return;
		}

		JsonRequest gouDaTokenRequest = new JsonRequest(StringJson.class);
		// The "money-image" token is used for both album and avatar images. The media flow asks
		// for "money-sound" instead.
		gouDaTokenRequest.setUrl(WebConfig.getUploadToken("money-image"));
		// AlbumTokenListener carries path, isAvatar and spiceManager to the later stages.
		spiceManager.a(gouDaTokenRequest,
				new AlbumTokenListener(uploadCallBack, path, isAvatar, spiceManager));
	}

	public static void uploadBatchImageToAlbum(final c_2 spiceManager, final String token,
			final List<String> imgPathList, final int index, final UploadBatchCallBack uploadBatchCallBack) {
		// No token is requested here: the caller's token is used for the item at index. An index
		// outside the list throws from List.get before anything is sent.
		n uploadManager = new n();
		// 压缩大图，以免 OOM
		String savePath = ImageUtils.saveThumbnailImage(
				imgPathList.get(index), 600);
		if (TextUtils.isEmpty(savePath)) {
			if (uploadBatchCallBack != null) {
				uploadBatchCallBack.onImageUploadFailure(index, token, "");
			}
			return;
		}
		// Same key pattern as the single-image flow. BatchUploadListener keeps index and token so
		// both can be handed back.
		uploadManager.a(savePath, "new-"
				+ Config.getUserId() + "-"
				+ UUID.randomUUID().toString(), token,
				new BatchUploadListener(uploadBatchCallBack, index, spiceManager, token), null);
	}

	/**
	 * The path is not checked until the token has arrived, so a token is requested even for an
	 * empty path.
	 */
	public static void uploadMedia(c_2 spiceManager, final String path,
			final int mediaType, final long duration, final UploadMediaCallBack uploadCallBack) {
		JsonRequest gouDaTokenRequest = new JsonRequest(StringJson.class);
		gouDaTokenRequest.setUrl(WebConfig.getUploadToken("money-sound"));
		spiceManager.a(gouDaTokenRequest,
				new MediaTokenListener(uploadCallBack, path, duration, mediaType, spiceManager));
	}

	static final class AlbumTokenListener implements com.g.a.a.e.b.c_2<StringJson> {

		final com.g.a.a.c_2 spiceManager;

		final boolean isAvatar;

		final String path;

		final UploadCallBack uploadCallBack;

		AlbumTokenListener(UploadCallBack uploadCallBack, final String path,
				final boolean isAvatar, final com.g.a.a.c_2 spiceManager) {
			this.uploadCallBack = uploadCallBack;
			this.path = path;
			this.isAvatar = isAvatar;
			this.spiceManager = spiceManager;
		}

		@Override
		public void onRequestFailure(e exception) {
			exception.printStackTrace();
			if (uploadCallBack != null) {
				uploadCallBack.onTokenFailure();
			}
		}

		@Override
		public void onRequestSuccess(StringJson json) {
			// Only CODE_SUCCESS counts. Any other code is reported as a token failure, and the
			// token is read from result.success.
			if (json.getCode() == WebConfig.CODE_SUCCESS) {
				String token = json.getResult().getSuccess();
				if (uploadCallBack != null) {
					// Token success is reported before the thumbnail is made, so a receiver can
					// get onTokenSuccess and then onImageUploadFailure.
					uploadCallBack.onTokenSuccess();
				}
				System.out.println("********************token:"
						+ token);
				n uploadManager = new n();
				// 压缩大图，以免 OOM
				String savePath = ImageUtils.saveThumbnailImage(
						path, 600);
				if (TextUtils.isEmpty(savePath)) {
					if (uploadCallBack != null) {
						uploadCallBack.onImageUploadFailure();
					}
					return;
				}
				uploadManager.a(savePath, "new-"
						+ Config.getUserId() + "-"
						+ UUID.randomUUID().toString(), token,
						new AlbumUploadListener(this), null);
			} else {
				// get token failed
				if (uploadCallBack != null) {
					uploadCallBack.onTokenFailure();
				}
			}
		}
	}

	static class AlbumUploadListener implements l {
		final AlbumTokenListener tokenListener;

		AlbumUploadListener(final AlbumTokenListener tokenListener) {
			this.tokenListener = tokenListener;
		}

		@Override
		public void complete(String key, m info,
				JSONObject response) {
			// Upload success is reported before registration starts. A later registration failure
			// still follows it with onImageUpdateFaulure.
			if (info.b()) {
				System.out
						.println("********************:");
				if (tokenListener.uploadCallBack != null) {
					tokenListener.uploadCallBack
							.onImageUploadSuccess();
				}
				// request update here
				JsonRequest updateImageRequest =
						new JsonRequest(
						StringJson.class);
				updateImageRequest.setUrl(WebConfig
						.getAddOrDeleteImageUrl());
				Map<String, String> postParameters = new HashMap<String, String>();
				Map<String, String> data = new HashMap<String, String>();
				// img_url holds the stored key, not a full address.
				data.put("img_url", key);
				// isAvatar is the only thing that separates an avatar from an album image: it sets
				// is_head to "1" instead of "0".
				if (tokenListener.isAvatar) {
					data.put("is_head", UploadBusiness.IS_HEAD_AVATAR);
				} else {
					data.put("is_head", UploadBusiness.IS_HEAD_ALBUM);
				}
				// The map is turned into one string by Config.formatAddImageUrlJson and sent as
				// the single post parameter, data.
				postParameters.put("data",
						Config.formatAddImageUrlJson(data));
				updateImageRequest
						.setPostParameters(postParameters);
				tokenListener.spiceManager
						.a(updateImageRequest,
								new AlbumRegisterListener(this));

			} else {
				if (tokenListener.uploadCallBack != null) {
					tokenListener.uploadCallBack
							.onImageUploadFailure();
				}

			}
		}
	}

	static class AlbumRegisterListener implements com.g.a.a.e.b.c_2<StringJson> {
		final AlbumUploadListener uploadListener;

		AlbumRegisterListener(final AlbumUploadListener uploadListener) {
			this.uploadListener = uploadListener;
		}

		@Override
		public void onRequestFailure(e exception) {
			exception.printStackTrace();
			if (uploadListener.tokenListener.uploadCallBack != null) {
				// The message of a request failure is passed on as it is and may be null.
				uploadListener.tokenListener.uploadCallBack.onImageUpdateFaulure(exception.getMessage());
			}
		}

		@Override
		public void onRequestSuccess(StringJson json) {
			// A reply with a code other than CODE_SUCCESS also counts as a failed update, with the
			// server's message passed on.
			if (json.getCode() == WebConfig.CODE_SUCCESS) {
				if (uploadListener.tokenListener.uploadCallBack != null) {
					uploadListener.tokenListener.uploadCallBack.onImageUpdateSuccess();
				}
			} else {
				// post
				// failed
				if (uploadListener.tokenListener.uploadCallBack != null) {
					uploadListener.tokenListener.uploadCallBack.onImageUpdateFaulure(json.getMessage());
				}
			}
		}
	}

	/**
	 * Holds index and token so the transfer and registration results can be tied back to the
	 * caller's list item.
	 */
	static final class BatchUploadListener implements l {
		final UploadBatchCallBack uploadBatchCallBack;
		final int index;
		final c_2 spiceManager;
		final String token;

		BatchUploadListener(UploadBatchCallBack uploadBatchCallBack, final int index,
				final com.g.a.a.c_2 spiceManager, final String token) {
			this.uploadBatchCallBack = uploadBatchCallBack;
			this.index = index;
			this.spiceManager = spiceManager;
			this.token = token;
		}

		@Override
		public void complete(String key, m info,
				JSONObject response) {
			if (info.b()) {
				if (uploadBatchCallBack != null) {
					uploadBatchCallBack
							.onImageUploadSuccess(index);
				}
				// request update here
				JsonRequest updateImageRequest = new JsonRequest(
						StringJson.class);
				updateImageRequest.setUrl(WebConfig
						.getAddOrDeleteImageUrl());
				Map<String, String> postParameters = new HashMap<String, String>();
				Map<String, String> data = new HashMap<String, String>();
				data.put("img_url", key);
				// Batch images are always registered as album images, never as avatars.
				data.put("is_head", UploadBusiness.IS_HEAD_ALBUM);
				postParameters.put("data",
						Config.formatAddImageUrlJson(data));
				updateImageRequest
						.setPostParameters(postParameters);
				spiceManager
						.a(updateImageRequest,
								new BatchRegisterListener(this));

			} else {
				if (uploadBatchCallBack != null) {
					uploadBatchCallBack
							.onImageUploadFailure(index, token, info.toString());
				}
			}
		}
	}

	static class BatchRegisterListener implements com.g.a.a.e.b.c_2<StringJson> {
		final BatchUploadListener uploadListener;

		BatchRegisterListener(final BatchUploadListener uploadListener) {
			this.uploadListener = uploadListener;
		}

		@Override
		public void onRequestFailure(e exception) {
			exception
					.printStackTrace();
			if (uploadListener.uploadBatchCallBack != null) {
				uploadListener.uploadBatchCallBack
						.onImageUpdateFaulure(uploadListener.index, uploadListener.token);
			}
		}

		@Override
		public void onRequestSuccess(
				StringJson json) {
			if (json.getCode() == WebConfig.CODE_SUCCESS) {
				if (uploadListener.uploadBatchCallBack != null) {
					uploadListener.uploadBatchCallBack
							.onImageUpdateSuccess(uploadListener.index, uploadListener.token);
					// The task call with "3" is made only after a successful registration, and
					// only when a batch callback is set.
					TaskPresenter.getInstance().finishTask(uploadListener.spiceManager, "3");
				}
			} else if (uploadListener.uploadBatchCallBack != null) {
				uploadListener.uploadBatchCallBack
						.onImageUpdateFaulure(uploadListener.index, uploadListener.token);
			}
		}
	}

	static final class MediaTokenListener implements com.g.a.a.e.b.c_2<StringJson> {

		final UploadMediaCallBack uploadCallBack;

		final String path;

		final long duration;

		final int mediaType;

		final com.g.a.a.c_2 spiceManager;

		MediaTokenListener(UploadMediaCallBack uploadCallBack,
				final String path, final long duration, final int mediaType,
				final com.g.a.a.c_2 spiceManager) {
			this.uploadCallBack = uploadCallBack;
			this.path = path;
			this.duration = duration;
			this.mediaType = mediaType;
			this.spiceManager = spiceManager;
		}

		@Override
		public void onRequestFailure(e exception) {
			exception.printStackTrace();
			if (uploadCallBack != null) {
				uploadCallBack.onTokenFailure();
			}
		}

		@Override
		public void onRequestSuccess(StringJson json) {
			if (json.getCode() == WebConfig.CODE_SUCCESS) {
				final String token = json.getResult().getSuccess();
				if (uploadCallBack != null) {
					uploadCallBack.onTokenSuccess();
				}
				n uploadManager = new n();
				// An empty path still used up a token request and a onTokenSuccess call before it
				// is reported as an upload failure.
				if (TextUtils.isEmpty(path)) {
					if (uploadCallBack != null) {
						uploadCallBack.onMediaUploadFailure();
					}
					return;
				}
				// The audio-type name is the default. Only mediaType 2 changes it to a video name,
				// so any other value is named as audio.
				String res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_AUDIO,
						duration);
				if (mediaType == UploadBusiness.MEDIA_TYPE_AUDIO) {
					res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_AUDIO, duration);
				} else if (mediaType == UploadBusiness.MEDIA_TYPE_VIDEO) {
					res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_VIDEO, duration);
				}
				uploadManager
						.a(path, "new-" + res, token, new MediaUploadListener(this), null);
			} else {
				if (uploadCallBack != null) {
					uploadCallBack.onTokenFailure();
				}
			}
		}
	}

	static class MediaUploadListener implements l {
		final MediaTokenListener tokenListener;

		MediaUploadListener(final MediaTokenListener tokenListener) {
			this.tokenListener = tokenListener;
		}

		@Override
		public void complete(final String key, m info,
				JSONObject response) {
			if (info.b()) {
				if (tokenListener.uploadCallBack != null) {
					tokenListener.uploadCallBack
							.onMediaUploadSuccess();
				}
				// request update here
				JsonRequest updateImageRequest = new JsonRequest(
						StringJson.class);
				updateImageRequest.setUrl(WebConfig
						.getAddOrDeleteImageUrl());
				Map<String, String> postParameters = new HashMap<String, String>();
				Map<String, String> data = new HashMap<String, String>();
				data.put("img_url", key);

				q.a("==========upload file:"+key);

				// Only types 1 and 2 add is_head ("2" or "3"). Any other mediaType sends img_url
				// alone.
				if (tokenListener.mediaType == UploadBusiness.MEDIA_TYPE_AUDIO) {
					data.put("is_head", UploadBusiness.IS_HEAD_AUDIO);
				} else if (tokenListener.mediaType == UploadBusiness.MEDIA_TYPE_VIDEO) {
					data.put("is_head", UploadBusiness.IS_HEAD_VIDEO);
				}
				postParameters.put("data",
						Config.formatAddImageUrlJson(data));
				updateImageRequest
						.setPostParameters(postParameters);
				tokenListener.spiceManager
						.a(updateImageRequest,
								new MediaRegisterListener(this, key));

			} else {
				if (tokenListener.uploadCallBack != null) {
					tokenListener.uploadCallBack
							.onMediaUploadFailure();
				}

			}
		}
	}

	static class MediaRegisterListener implements com.g.a.a.e.b.c_2<StringJson> {
		final MediaUploadListener uploadListener;
		final String key;

		MediaRegisterListener(final MediaUploadListener uploadListener, final String key) {
			this.uploadListener = uploadListener;
			this.key = key;
		}

		@Override
		public void onRequestFailure(e exception) {
			exception.printStackTrace();
			if (uploadListener.tokenListener.uploadCallBack != null) {
				uploadListener.tokenListener.uploadCallBack.onMediaUpdateFailure(exception.getMessage());
			}
		}

		@Override
		public void onRequestSuccess(StringJson json) {
			// Only CODE_SUCCESS hands the key on. Any other code reports the server's message as
			// an update failure.
			if (json.getCode() == WebConfig.CODE_SUCCESS) {
				if (uploadListener.tokenListener.uploadCallBack != null) {
					uploadListener.tokenListener.uploadCallBack.onMediaUpdateSuccess(key);
				}
			} else {
				// post
				// failed
				if (uploadListener.tokenListener.uploadCallBack != null) {
					uploadListener.tokenListener.uploadCallBack.onMediaUpdateFailure(json.getMessage());
				}
			}
		}
	}
}
