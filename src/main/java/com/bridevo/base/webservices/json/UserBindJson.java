package com.bridevo.base.webservices.json;

import com.c.a.a.e.n;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the account bind info: the bound account name (empty when none is bound) and the
 * bound phone.
 */
public class UserBindJson extends PduJson<UserBindJson.UserBind> {

    public static class UserBind {

        @n
        private String user_name;
        @n
        private String phone;

        public String getUser_name() {
            return user_name;
        }

        public String getPhone() {
            return phone;
        }
    }
}
