/*
 * Wraps the adventure matching endpoints and a local daily pairing counter. searchAdventure,
 * addAdventure and exitAdventure each build a JsonRequest for a WebConfig URL and hand it to the
 * given http object with an anonymous callback. That callback reports to PCallBack in three ways:
 * code 2 with the message from onRequestFailure, code 1 when WebConfig.checkResponseStatus rejects
 * the reply, or else the cast result of WebConfig.getJsonResult. addAdventurePairLimit stores one
 * AdventurePairLimit row per call, and isAdventureLimited counts those rows for today, so both
 * must format the date the same way.
 */
package com.bridevo.base.presenter;

import android.text.TextUtils;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.AdventurePairLimit;
import com.bridevo.base.model.AdventureUser;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.AdventureUserJson;
import com.bridevo.base.webservices.json.StringJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class AdventurePresenter
{

	/**
	 * Return values of isAdventureLimited; LIMIT_OK means no restriction applies.
	 */
	public static final int LIMIT_COUNT = 1;
	public static final int LIMIT_AVATAR = 2;
	public static final int LIMIT_OK = 0;

	private static AdventurePresenter instance;

	public int tag = 0;

	private AdventurePresenter()
	{

	}

	/**
	 * Creates the shared instance on first call; the second null check inside the lock stops a
	 * thread that waited for the lock from building another instance after one was already made.
	 */
	public static AdventurePresenter getInstance()
	{
		if (instance == null)
		{
			synchronized (AdventurePresenter.class)
			{
				if (instance == null)
				{
					instance = new AdventurePresenter();
				}
			}
		}
		return instance;
	}

	public void searchAdventure(c_2 http, final PCallBack<AdventureUser> back)
	{
		JsonRequest request = new JsonRequest(AdventureUserJson.class);
		request.setUrl(WebConfig.getMatchAdventureUserUrl());
		http.a(request, new com.g.a.a.e.b.c_2<AdventureUserJson>()
		{
			@Override
			public void onRequestFailure(e error)
			{
				error.printStackTrace();
				back.onError(2, error.getMessage());
			}

			@Override
			public void onRequestSuccess(AdventureUserJson json)
			{
				if (WebConfig.checkResponseStatus(json))
				{
					back.onSuccess((AdventureUser) WebConfig.getJsonResult(json));
				} else
				{
					back.onError(1, json.getMessage());
				}
			}
		});
	}

	public void addAdventure(c_2 http, final PCallBack<OString> back)
	{
		JsonRequest request = new JsonRequest(StringJson.class);
		request.setUrl(WebConfig.getAddAdventureUrl());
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
				if (WebConfig.checkResponseStatus(json))
				{
					back.onSuccess((OString) WebConfig.getJsonResult(json));
				} else
				{
					back.onError(1, json.getMessage());
				}
			}
		});
	}

	public void exitAdventure(c_2 http, final PCallBack<OString> back)
	{
		JsonRequest request = new JsonRequest(StringJson.class);
		request.setUrl(WebConfig.getCancelAdventureUrl());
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
				if (WebConfig.checkResponseStatus(json))
				{
					back.onSuccess((OString) WebConfig.getJsonResult(json));
				} else
				{
					back.onError(1, json.getMessage());
				}

			}
		});
	}

	/**
	 * Records one pairing for the current user under today's date, formatted yyyy-MM-dd in the
	 * default locale, and returns whether LitePal saved the row. Each call adds a row, so two
	 * calls on one day make isAdventureLimited see a count of 2.
	 */
	public boolean addAdventurePairLimit()
	{
		AdventurePairLimit apl = new AdventurePairLimit();
		apl.setMe_user_id(Config.getUserId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		apl.setToday(sdf.format(new Date(System.currentTimeMillis())));
		return apl.save();
	}

	/**
	 * A missing user or an empty image gives LIMIT_AVATAR before any count is checked. Only users
	 * whose sex is "1" and who lack power 21 are counted; everyone else gets LIMIT_OK.
	 */
	public int isAdventureLimited()
	{
		int ret;
		if (Config.getUser(true) == null || TextUtils.isEmpty(Config.getUser(true).getImg()))
		{
			ret = LIMIT_AVATAR;
		} else
		{
			if ("1".equals(Config.getUserSex()))
			{
				if (!Config.haveUserPower(21))
				{
					// Without power 21 at most two pairings are allowed per day
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					String today=sdf.format(new Date(System.currentTimeMillis()));
					// Matches rows written by addAdventurePairLimit with the same date pattern;
					// for example, two rows dated today give 2, which yields LIMIT_COUNT, while
					// one row yields LIMIT_OK.
					int apls = DataSupport.where("me_user_id = ? and today = ?", Config.getUserId(), today).count(AdventurePairLimit.class);
					ret = apls >= 2 ? LIMIT_COUNT : LIMIT_OK;
				} else
				{
					ret = LIMIT_OK;
				}
			}else
			{
				ret=LIMIT_OK;
			}
		}
		return ret;
	}

}
