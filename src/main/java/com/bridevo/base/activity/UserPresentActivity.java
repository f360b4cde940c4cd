/*
 * Lists a user's gifts by reusing PresentMallActivity, with counts shown and prices hidden; it is
 * not treated as the mall and stays open after a gift is sent.
 */
package com.bridevo.base.activity;

import android.os.Bundle;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;

public class UserPresentActivity extends PresentMallActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getUrl() {
        int type;
        // For the user's own id the title is 我的礼物 and type 10; for anyone else it is TA的礼物 and
        // type 1, with the fixed arguments 1 and 100 passed alongside. userId, inherited from the
        // superclass, must be non-null here.
        if(userId.equals(Config.getUserId())){
            title.setText("我的礼物");
            type = 10;
        }else {
            title.setText("TA的礼物");
            type = 1;
        }
        return WebConfig.getPresentListUrl(userId,type,1,100);
    }

    @Override
    protected boolean showPresentNumber() {
        return true;
    }

    @Override
    protected boolean showPresentPrice() {
        return false;
    }

    @Override
    protected boolean finishAfterSendPresent() {
        return false;
    }

    @Override
    protected boolean isPresentMall() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
