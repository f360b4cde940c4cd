package com.bridevo.base.business;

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
 * Transfer listener of the single image flow. When info.b() holds, it reports upload success and
 * then registers the key.
 */
class UploadBusiness$1$1 implements l {
	final UploadBusiness$1 tokenListener;

	UploadBusiness$1$1(final UploadBusiness$1 tokenListener) {
		this.tokenListener = tokenListener;
	}

	@Override
	public void complete(String key, m info,
			JSONObject response) {
		// onImageUploadSuccess fires before the register request is made, so a caller can see
		// upload success followed by an update failure.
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
			data.put("img_url", key);
			// Avatar uploads register with "1", and everything else registers as album "0".
			if (tokenListener.isAvatar) {
				data.put("is_head", UploadBusiness.IS_HEAD_AVATAR);
			} else {
				data.put("is_head", UploadBusiness.IS_HEAD_ALBUM);
			}
			// The whole map is wrapped by formatAddImageUrlJson into a single "data" post
			// parameter.
			postParameters.put("data",
					Config.formatAddImageUrlJson(data));
			updateImageRequest
					.setPostParameters(postParameters);
			tokenListener.spiceManager
					.a(updateImageRequest,
							new UploadBusiness$1$1$1(this));

		} else {
			if (tokenListener.uploadCallBack != null) {
				tokenListener.uploadCallBack
						.onImageUploadFailure();
			}

		}
	}
}
