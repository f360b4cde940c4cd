/*
 * Keeps local records, through LitePal's DataSupport, of greetings the current user sent, of Gouda
 * marks and of presents received, and answers whether each has happened. Greetings and received
 * presents are checked against static lists that load from the database on first use, reload after
 * each successful record and are dropped by the clear methods. Gouda marks are counted in the
 * database on every call. receive asks the server to accept a present and records it only when the
 * server answers with WebConfig.CODE_SUCCESS.
 */
package com.bridevo.base.business;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Gouda;
import com.bridevo.base.model.Hello;
import com.bridevo.base.model.Receive;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;

import java.util.List;

import org.litepal.crud.DataSupport;

public class HelloBusiness {

    /**
     * Holds greetings sent by Config.getUserId() as loaded by updateHelloIds; null means not
     * loaded yet.
     */
    private static List<Hello> helloList;
    /**
     * Holds presents addressed to Config.getUserId() as loaded by updateReceives; null means not
     * loaded yet.
     */
    private static List<Receive> receiveList;


    /**
     * 记录打招呼的列表
     * @param toClientId
     * @return
     */
    public static boolean recordHello(String toClientId) {
        Hello hello = new Hello();
        hello.setTime(System.currentTimeMillis());
        hello.setTo_client_id(toClientId);
        hello.setFrom_client_id(Config.getUserId());
        // The cache is reloaded only when save succeeds, so a failed save leaves both the table
        // and isHelloed unchanged.
        if (hello.save()) {
            updateHelloIds();
            return true;
        }
        return false;
    }

    public static boolean isHelloed(String toClientId) {
        // The first call after startup or after clearHelloIds reads the table. Each row's sender
        // is still compared with Config.getUserId(), so a list loaded for a different user answers
        // false.
        if (helloList == null) {
            updateHelloIds();
        }
        for (Hello hello : helloList) {
            if (toClientId.equals(hello.getTo_client_id()) && Config.getUserId().equals(hello.getFrom_client_id())) {
                return true;
            }
        }
        return false;
    }

    public static void updateHelloIds() {
        helloList = DataSupport.where("from_client_id = ?", Config.getUserId()).find(Hello.class);
    }

    /**
     * Dropping the list makes the next isHelloed reload it from the table.
     */
    public static void clearHelloIds() {
        if (helloList != null) {
            helloList.clear();
            helloList = null;
        }
    }

    /**
     * 记录打勾
     * @param toClientId
     * @return
     */
    public static boolean recordGouda(String toClientId) {
        // Only the target and the time are stored, with no sender, so isGoudaed answers the same
        // for every user of this database.
        Gouda gouda = new Gouda();
        gouda.setTime(System.currentTimeMillis());
        gouda.setTo_client_id(toClientId);
        return gouda.save();
    }

    public static boolean isGoudaed(String toClientId) {
        // Counts in the table on every call, with no cache; a single row for toClientId is enough
        // for true.
        return DataSupport.where("to_client_id = ?", toClientId).count(Gouda.class) > 0;
    }

    /**
     * 已领取的礼物列表
     * @param fromClientId
     * @param presentUpid
     * @return
     */
    public static boolean recordReceive(String fromClientId, String presentUpid) {
        Receive receive = new Receive();
        receive.setFrom_client_id(fromClientId);
        // The receiver is always the current user, matching updateReceives' to_client_id filter,
        // so the new row appears in the reloaded cache.
        receive.setTo_client_id(Config.getUserId());
        receive.setPresent_upid(presentUpid);
        if (receive.save()) {
            updateReceives();
            return true;
        }
        return false;
    }

    /**
     * The cache holds only rows addressed to the current user, so any other toClientId answers
     * false.
     */
    public static boolean isReceived(String fromClientId, String toClientId, String upid) {
        if (receiveList == null) {
            updateReceives();
        }
        for (Receive receive : receiveList) {
            if (fromClientId.equals(receive.getFrom_client_id()) && toClientId.equals(receive.getTo_client_id()) && upid.equals(receive.getPresent_upid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answer of receive: the server's answer (code 200 when the present was received), or null
     * when the request failed.
     */
    public interface IReceive {
        void processReceiveResponse(StringJson response);
    }

    /**
     * 领取礼物: receives the present presentUpid sent by fromClientId, and records it locally once
     * the server accepts, so isReceived then holds.
     */
    public static void receive(c_2 spiceManager, final IReceive callback, final String fromClientId, final String presentUpid) {
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        request.setUrl(WebConfig.getPresentReceiveUrl(presentUpid));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e exception) {
                // The callback gets null instead of a response, so callers must check for null
                // before reading a code.
                exception.printStackTrace();
                if (callback != null) {
                    callback.processReceiveResponse(null);
                }
            }

            @Override
            public void onRequestSuccess(StringJson response) {
                // The local record is written before the callback runs, so isReceived already
                // holds inside it. The save result is ignored, and the callback receives the
                // response whatever its code.
                if (response.getCode() == WebConfig.CODE_SUCCESS) {
                    recordReceive(fromClientId, presentUpid);
                }
                if (callback != null) {
                    callback.processReceiveResponse(response);
                }
            }
        });
    }

    public static void updateReceives() {
        receiveList = DataSupport.where("to_client_id = ?", Config.getUserId()).find(Receive.class);
    }

    public static void clearReceives() {
        if (receiveList != null) {
            receiveList.clear();
            receiveList = null;
        }
    }
}
