/*
 * Picks an automatic greeting and returns it with its list index as a string, or with -1 when the
 * fixed text is used.
 */
package com.bridevo.base.business;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;

import java.util.List;
import java.util.Random;

public class UserBusiness {

    /**
     * 根据用户属性，返回自动提示语
     */
    public static String[] getHelloMessageByUser() {
        StringBuilder builder = new StringBuilder();


        int index = -1;
        if (PublishConfig.USE_GOUDA_LAN_LIB) {
            // Sex "1" draws from getBmsg, any other value from getGmsg. An empty list makes
            // nextInt throw.
            List<String> strList = "1".equals(Config.getUserSex())? Config.getDict(true).getBmsg():Config.getDict(true).getGmsg();
            index = new Random().nextInt(strList.size());
            builder.append(strList.get(index));
        }
        else {
            builder.append("hi，很高兴遇到你, 求Hi");
        }

        return new String[]{builder.toString(),index+""};
    }
}
