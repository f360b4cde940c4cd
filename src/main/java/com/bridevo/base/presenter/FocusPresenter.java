/*
 * Lists focus entries for a keyword along with paging data, and lets the user rob a focus entry by
 * id. Both methods build a JsonRequest for a WebConfig URL and report through a callback, with
 * code 2 for onRequestFailure and code 1 for a rejected status.
 */
package com.bridevo.base.presenter;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Focus;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FocusListJson;
import com.bridevo.base.webservices.json.StringJson;

import java.util.List;

public class FocusPresenter
{

	private static FocusPresenter instance;

	private FocusPresenter()
	{

	}

	/**
	 * Lazily creates the shared instance; the recheck inside the class lock keeps a thread that
	 * waited on the lock from creating another.
	 */
	public static FocusPresenter getInstance()
	{
		if (instance == null)
		{
			synchronized (FocusPresenter.class)
			{
				if (instance == null)
				{
					instance = new FocusPresenter();
				}
			}
		}
		return instance;
	}

	public void getFocusList(c_2 http, final PPageCallBack<List<Focus>> back, String kw)
	{
		JsonRequest request = new JsonRequest(FocusListJson.class);
		request.setUrl(WebConfig.getFocusListUrl(kw));
		// The key includes the keyword: kw "cat" gives focus_list_cat and a null kw gives
		// focus_list_null. It is passed along with the value -1L.
		http.a(request, "focus_list_" + kw, -1L, new com.g.a.a.e.b.c_2<FocusListJson>()
		{
			@Override
			public void onRequestFailure(e error)
			{
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(FocusListJson json)
			{
				if (WebConfig.checkResponseStatus(json))
				{
					// PPageCallBack receives the list together with the pager that
					// WebConfig.getListJsonPager reads from the same reply.
					back.onSuccess((List<Focus>) WebConfig.getListJsonResult(json), WebConfig.getListJsonPager(json));
				} else
				{
					back.onError(1, json.getMessage());
				}
			}
		});
	}

	public void robFocus(c_2 http, final PCallBack<OString> back, String id)
	{
		JsonRequest request = new JsonRequest(StringJson.class);
		request.setUrl(WebConfig.getRobFocusUrl(id));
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
					// Casts json.getResult() directly instead of going through
					// WebConfig.getJsonResult as the other success paths do.
					back.onSuccess((OString) (json.getResult()));
				} else
				{
					// Server code 202 is reported to the caller as error 3
					if (json.getCode() == 202)
					{
						back.onError(3, json.getMessage());
					} else
					{
						back.onError(1, json.getMessage());
					}
				}
			}
		});
	}

}
