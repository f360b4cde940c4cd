package com.bridevo.base.business;

import com.g.a.a.c_2;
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
 * Transfer listener for one batch entry. It carries index and token so every callback names the
 * entry and returns the token to the caller.
 */
final class UploadBusiness$2 implements l {
	final com.bridevo.base.business.UploadBusiness.UploadBatchCallBack uploadBatchCallBack;
	final int index;
	final c_2 spiceManager;
	final String token;

	UploadBusiness$2(com.bridevo.base.business.UploadBusiness.UploadBatchCallBack uploadBatchCallBack, final int index,
			final com.g.a.a.c_2 spiceManager, final String token) {
		this.uploadBatchCallBack = uploadBatchCallBack;
		this.index = index;
		this.spiceManager = spiceManager;
		this.token = token;
	}

	@Override
	public void complete(String key, m info,
			JSONObject response) {
		// When info.b() holds, upload success is reported first and the key is registered
		// afterwards.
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
							new UploadBusiness$2$1(this));

		} else {
			// The failure description is info.toString(), unlike the empty description used when
			// the thumbnail step fails.
			if (uploadBatchCallBack != null) {
				uploadBatchCallBack
						.onImageUploadFailure(index, token, info.toString());
			}
		}
	}
}
