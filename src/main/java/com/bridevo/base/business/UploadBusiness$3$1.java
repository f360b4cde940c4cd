package com.bridevo.base.business;

import com.jayfeng.lesscode.core.q;
import com.qiniu.android.b.m;
import com.qiniu.android.c.l;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Transfer listener of uploadMedia. It registers the key through the same add-image URL, and
 * is_head marks audio or video.
 */
class UploadBusiness$3$1 implements l {
	final UploadBusiness$3 tokenListener;

	UploadBusiness$3$1(final UploadBusiness$3 tokenListener) {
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

			// mediaType 1 sends "2" and mediaType 2 sends "3". Any other value leaves is_head out
			// of the data map.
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
							new UploadBusiness$3$1$1(this, key));

		} else {
			if (tokenListener.uploadCallBack != null) {
				tokenListener.uploadCallBack
						.onMediaUploadFailure();
			}

		}
	}
}
