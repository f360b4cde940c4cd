/*
 * Wraps the personals web endpoints. Each public method builds a JsonRequest for a URL from
 * WebConfig and passes it, with an anonymous listener, to httpClient.a. The listeners follow one
 * convention. onRequestFailure gives the caller onError code 2 with the error message. A response
 * that fails WebConfig.checkResponseStatus gives code 1 with the server message. Otherwise the
 * unwrapped result goes to onSuccess, together with pager data for the two paged list calls. The
 * methods return nothing and keep no state besides the singleton, so results arrive only through
 * the callbacks.
 */
package com.bridevo.base.presenter;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.Personals;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.NewPersonalsDataJson;
import com.bridevo.base.webservices.json.NewPersonalsDataListJson;
import com.bridevo.base.webservices.json.NewPersonalsListJson;
import com.bridevo.base.webservices.json.PersonalsJson;
import com.bridevo.base.webservices.json.PersonalsListJson;
import com.bridevo.base.webservices.json.StringJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalsPresenter {

    private static PersonalsPresenter instance;

    private PersonalsPresenter() {
    }

    /**
     * The instance is built lazily under the class lock. The repeated null check keeps it to one
     * object when two threads race past the first check.
     */
    public static PersonalsPresenter getInstance() {
        if (instance == null) {
            synchronized (PersonalsPresenter.class) {
                if (instance == null) {
                    instance = new PersonalsPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * 获取PersonalsInfo基本数据列表
     */
    public void getPersonalsInfoList(
            c_2 httpClient,
            final PPageCallBack<List<com.bridevo.base.model.Personals>> back,
            int currentPage, int pageCount, String type) {
        // Page number, type and page size all go into the URL. The list and its pager are both
        // taken from the same response.
        JsonRequest<PersonalsListJson> request = new JsonRequest<>(PersonalsListJson.class);
        request.setUrl(WebConfig.getPersonalsInfoListUrl(currentPage, type, pageCount));
        httpClient.a(request, new com.g.a.a.e.b.c_2<PersonalsListJson>() {

            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(PersonalsListJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getListJsonResult(r), WebConfig.getListJsonPager(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    /**
     * 获取皮天数据列表
     */
    public void getUserRersonalsList(c_2 httpClient,
                                     final PPageCallBack<List<com.bridevo.base.model.Personals>> back,
                                     int currentPage, int pageCount, int userId) {
        // Same flow as getPersonalsInfoList, except the URL is built from the given userId instead
        // of a type.
        JsonRequest<PersonalsListJson> request = new JsonRequest<>(PersonalsListJson.class);
        request.setUrl(WebConfig.getUserRersonalsListeUrl(userId, currentPage, pageCount));
        httpClient.a(request, new com.g.a.a.e.b.c_2<PersonalsListJson>() {

            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(PersonalsListJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getListJsonResult(r), WebConfig.getListJsonPager(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    /**
     * 提交皮天数据的类型和id列表
     */
    public void updataUserRersonals(c_2 httpClient, final PCallBack<OString> back, int isHide,
                                    String ids) {
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // The whole payload travels in a single form field named data, holding JSON text built by
        // concatenation. isHide 1 with ids "7" gives { "type" :"1" ,"ids":"7" }. Because isHide
        // sits inside quotes, the server receives type as a string.
        Map<String, String> disPramas = new HashMap<String, String>();
        disPramas.put("data", "{ \"type\" :\"" + isHide + "\" ,\"ids\":\"" + ids + "\" }");
        request.setPostParameters(disPramas);
        request.setUrl(WebConfig.getUpdataUserRersonalsUrl());
        httpClient.a(request, new com.g.a.a.e.b.c_2<StringJson>() {

            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(StringJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getJsonResult(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    public void brushList(c_2 httpClient, final PCallBack<OString> back) {
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // The current user's id from Config is placed in the URL, and the reply is passed on as an
        // OString.
        request.setUrl(WebConfig.getBrushListUrl(Config.getUserId()));
        httpClient.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(StringJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getJsonResult(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    /**
     * 删除皮天数据
     */
    public void deletetUserPersonals(c_2 httpClient, final PCallBack<OString> back) {
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // Unlike brushList and getMyPersonals, this URL carries no id or parameter.
        request.setUrl(WebConfig.getDeletetUserNoticeUrl());
        httpClient.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(StringJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getJsonResult(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    /**
     * 获取自己的皮天数据
     */
    public void getMyPersonals(c_2 httpClient, final PCallBack<Personals> back) {
        JsonRequest<PersonalsJson> request = new JsonRequest<>(PersonalsJson.class);
        // Fetches a single Personals for the current user, parsed as PersonalsJson rather than as
        // a list.
        request.setUrl(WebConfig.getMyPersonalsUrl(Config.getUserId()));
        httpClient.a(request, new com.g.a.a.e.b.c_2<PersonalsJson>() {
            @Override
            public void onRequestFailure(e error) {
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(PersonalsJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    back.onSuccess(WebConfig.getJsonResult(r));
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }

    /**
     * 获取皮天数据
     */
    public void getNewPersonalList(c_2 httpClient, final PCallBack<NewPersonalsDataJson> back) {
        JsonRequest<NewPersonalsListJson> request = new JsonRequest<>(NewPersonalsListJson.class);
        // Uses fixed arguments: page 1, type "101" and 100 per page. It goes through the same URL
        // builder as getPersonalsInfoList but is parsed into NewPersonalsListJson, and no pager is
        // returned, so only that first page of up to 100 entries reaches the caller.
        request.setUrl(WebConfig.getPersonalsInfoListUrl(1, "101", 100));
        httpClient.a(request, new com.g.a.a.e.b.c_2<NewPersonalsListJson>() {
            @Override
            public void onRequestFailure(e error) {
                // The only listener here that also prints the failure's stack trace before
                // reporting code 2.
                error.printStackTrace();
                back.onError(2, error.getMessage());
            }

            @Override
            public void onRequestSuccess(NewPersonalsListJson r) {
                if (WebConfig.checkResponseStatus(r)) {
                    NewPersonalsDataListJson jsonResult = WebConfig.getJsonResult(r);
                    // A passing status with a null result is still reported as error code 1, so
                    // onSuccess is reached only when a result object exists.
                    if (jsonResult != null) {
                        back.onSuccess(jsonResult.getData());
                    } else {
                        back.onError(1, r.getMessage());
                    }
                } else {
                    back.onError(1, r.getMessage());
                }
            }
        });
    }
}
