/*
 * Loads app-wide configuration from the server: the dictionary, init data, registration questions,
 * start entries and recommended content. Each method builds a JsonRequest for a WebConfig URL,
 * hands it to the given http object and reports through PCallBack, with code 2 on
 * onRequestFailure. getDictInfo and getStartInfo also write to local storage, the dictionary
 * through Config.setDict and start entries through LitePal. Later reads therefore see the newest
 * dictionary received and the last distinct start image.
 */
package com.bridevo.base.presenter;

import android.text.TextUtils;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.RecommendCon;
import com.bridevo.base.model.RegisterQa;
import com.bridevo.base.model.Start;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.DictJson;
import com.bridevo.base.webservices.json.RecommendConJson;
import com.bridevo.base.webservices.json.RegisterQaJson;
import com.bridevo.base.webservices.json.StartJson;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ConfigPresenter {

	private static ConfigPresenter instance;

	private ConfigPresenter() {
	}

	public static ConfigPresenter getInstance() {
		if (instance == null) {
			synchronized (ConfigPresenter.class) {
				if (instance == null) {
					instance = new ConfigPresenter();
				}
			}
		}
		return instance;
	}

	/**
	 * Sends the local dictionary's version in the URL, so Config.getDict(true) must not return
	 * null. A reply with code 201 that fails the status check still counts as success and hands
	 * back the local dictionary; any other failed status gives error 1.
	 */
	public void getDictInfo(c_2 http, final PCallBack<Dict> back) {
		final Dict dict = Config.getDict(true);
		JsonRequest request = new JsonRequest(DictJson.class);
		request.setUrl(WebConfig.getDictUrl(dict.getVersion()));
		http.a(request, new com.g.a.a.e.b.c_2<DictJson>() {
			@Override
			public void onRequestFailure(e error) {
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(DictJson json) {
				if (WebConfig.checkResponseStatus(json, false, true)) {
					// Only a newer dictionary replaces the local one
					Dict resultDict = (Dict) WebConfig.getJsonResult(json);
					// Example: local version 3 and server version 5 stores and returns the server
					// copy, while server version 3 or lower returns the local copy unchanged.
					if (resultDict.getVersion() > dict.getVersion()) {
						Config.setDict(resultDict);
						back.onSuccess(resultDict);
					} else {
						back.onSuccess(dict);
					}
				} else {
					if (json.getCode() == 201) {
						back.onSuccess(dict);
					} else {
						back.onError(1, json.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Passes the raw response string straight to onSuccess without any status check or parsing.
	 */
	public void initInfo(c_2 http, final PCallBack<String> back) {
		JsonRequest jr = new JsonRequest(String.class);
		jr.setUrl(WebConfig.initInfoData());
		http.a(jr, new com.g.a.a.e.b.c_2<String>() {
			@Override
			public void onRequestFailure(e error) {
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(String s) {
				back.onSuccess(s);
			}
		});
	}

	/**
	 * The code value is embedded in the URL, and both a failed request and a rejected status are
	 * reported here with code 2.
	 */
	public void getRegisterQaList(c_2 http, final PCallBack<List<RegisterQa>> back, String code) {
		JsonRequest request = new JsonRequest(RegisterQaJson.class);
		request.setUrl(WebConfig.getRegisterQaUrl(code));
		http.a(request, new com.g.a.a.e.b.c_2<RegisterQaJson>() {
			@Override
			public void onRequestFailure(e error) {
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(RegisterQaJson json) {
				if (WebConfig.checkResponseStatus(json)) {
					back.onSuccess((List<RegisterQa>) WebConfig.getListJsonResult(json));
				} else {
					back.onError(2, json.getMessage());
				}
			}
		});
	}

	public void getStartInfo(c_2 http, final PCallBack<List<Start>> back) {
		JsonRequest request = new JsonRequest(StartJson.class);
		request.setUrl(WebConfig.getStartUrl());
		http.a(request, new com.g.a.a.e.b.c_2<StartJson>() {
			@Override
			public void onRequestFailure(e error) {
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(StartJson json) {
				if (WebConfig.checkResponseStatus(json)) {
					// Only the first entry is considered for storage; the full list, which may be
					// null or empty, is still passed to onSuccess.
					List<Start> list = (List<Start>) WebConfig.getListJsonResult(json);
					if (list != null && list.size() > 0) {
						Start start = list.get(0);
						if (start != null) {
							// Store the start entry only when its image differs from the last saved one
							Start startOld = DataSupport.findLast(Start.class);
							if (startOld == null || TextUtils.isEmpty(startOld.getImg()) || !startOld.getImg().equals(start.getImg())) {
								start.save();
							}
						}
					}
					back.onSuccess(list);
				} else {
					back.onError(1, json.getMessage());
				}
			}
		});
	}

	public void getRecommendConInfo(c_2 http, final PCallBack<List<RecommendCon>> back,int uid){
		JsonRequest request=new JsonRequest(RecommendConJson.class);
		request.setUrl(WebConfig.getRecommendConUrl(uid));
		// The request carries a key built from uid, for example uid 42 gives recommend_list_42,
		// together with the value 3600000L.
		http.a(request, "recommend_list_" + uid, 3600000L, new com.g.a.a.e.b.c_2<RecommendConJson>() {
			@Override
			public void onRequestFailure(e error) {
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(RecommendConJson json) {
				if (WebConfig.checkResponseStatus(json)) {
					List<RecommendCon> list = WebConfig.getListJsonResult(json);
					// A null list is reported as error 1 even when the status check passed.
					if (list != null) {
						back.onSuccess(list);
					} else {
						back.onError(1, json.getMessage());
					}
				} else {
					back.onError(1, json.getMessage());
				}
			}
		});
	}

}
