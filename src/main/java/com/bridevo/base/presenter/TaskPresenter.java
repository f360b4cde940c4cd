/*
 * Sends task requests to the server by task id, with no callback to the caller. When finishTask
 * succeeds, it announces this on the default EventBus, so any subscriber to UpdateTaskEvent or
 * ReceiveRewardEvent can react. statisticsTask only sends its request. Neither method reports a
 * failure anywhere.
 */
package com.bridevo.base.presenter;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.ReceiveRewardEvent;
import com.bridevo.base.event.UpdateTaskEvent;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import de.greenrobot.event.EventBus;

public class TaskPresenter {
    private static TaskPresenter instance;

    private TaskPresenter() {
    }

    public static TaskPresenter getInstance() {
        if (instance == null) {
            synchronized (TaskPresenter.class) {
                if (instance == null) {
                    instance = new TaskPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * 完成任务
     */
    public void finishTask(c_2 httpClient, final String taskId) {
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        request.setUrl(WebConfig.getFinishTaskUrl(taskId));
        httpClient.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            // The failure body is empty, so subscribers receive no event for this task when the
            // request fails.
            @Override
            public void onRequestFailure(e error) {

            }

            @Override
            public void onRequestSuccess(StringJson r) {
                // Only a non-null result is checked before creating UpdateTaskEvent. The response
                // status is not run through WebConfig.checkResponseStatus, unlike in the other
                // presenters. The finished task's reward is then asked for (ReceiveRewardEvent).
                if (r.getResult() != null) {
                    EventBus.getDefault().post(new UpdateTaskEvent());
                    EventBus.getDefault().post(new ReceiveRewardEvent(taskId, null));
                }
            }
        });
    }

    /**
     * 统计任务
     */
    public void statisticsTask(c_2 httpClient, String taskId) {
        // Takes no callback. The outcome of this request is neither returned to the caller nor
        // posted on the EventBus.
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        request.setUrl(WebConfig.getStatisticsTaskUrl(taskId));
        httpClient.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e error) {

            }

            @Override
            public void onRequestSuccess(StringJson r) {
                if (r.getResult() != null) {

                }
            }
        });
    }
}
