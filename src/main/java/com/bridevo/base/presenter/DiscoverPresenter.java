/*
 * Fetches the discover list and submits burn payments. Each request is a JsonRequest built from a
 * WebConfig URL, and its PCallBack receives code 2 on request failure and code 1 on a rejected
 * status.
 */
package com.bridevo.base.presenter;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Discover;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.DiscoverJson;
import com.bridevo.base.webservices.json.StringJson;

import java.util.List;

public class DiscoverPresenter
{

	private static DiscoverPresenter instance;

	private DiscoverPresenter()
	{

	}

	/**
	 * Lazily creates the single shared instance under a class lock, rechecking for null inside the
	 * lock so that a waiting thread does not build a second one.
	 */
	public static DiscoverPresenter getInstance()
	{
		if (instance == null)
		{
			synchronized (DiscoverPresenter.class)
			{
				if (instance == null)
				{
					instance = new DiscoverPresenter();
				}
			}
		}

		return instance;
	}

	public void getDiscoverList(c_2 http, final PCallBack<List<Discover>> back)
	{
		JsonRequest request = new JsonRequest(DiscoverJson.class);
		request.setUrl(WebConfig.getDiscoverListUrl());
		// Besides the request, this call passes the fixed key tab_discover_list and the value
		// 86400000L.
		http.a(request, "tab_discover_list", 86400000L, new com.g.a.a.e.b.c_2<DiscoverJson>()
		{
			@Override
			public void onRequestFailure(e error)
			{
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(DiscoverJson json)
			{
				if (WebConfig.checkResponseStatus(json))
				{
					back.onSuccess((List<Discover>) WebConfig.getListJsonResult(json));
				} else
				{
					back.onError(1, json.getMessage());
				}
			}
		});
	}

	/**
	 * entryUri, payAmount and entryId go only into the URL from WebConfig.getPayBurnUrl. The reply
	 * is checked with the three-argument checkResponseStatus, and a rejected reply is split by
	 * server code below.
	 */
	public void payBurn(c_2 http, final PCallBack<OString> back, String entryUri, int payAmount, String entryId)
	{
		JsonRequest request = new JsonRequest(StringJson.class);
		request.setUrl(WebConfig.getPayBurnUrl(entryUri, payAmount, entryId));
		http.a(request, new com.g.a.a.e.b.c_2<StringJson>()
		{
			@Override
			public void onRequestFailure(e error)
			{
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(StringJson json)
			{
				if (WebConfig.checkResponseStatus(json, false, true))
				{
					back.onSuccess((OString) WebConfig.getJsonResult(json));
				} else
				{
					// Server code 202 is reported to the caller as error 3
					if (json.getCode() == 202)
					{
						back.onError(3, json.getMessage());
					}else
					{
						back.onError(1, json.getMessage());
					}
				}
			}
		});
	}

}
