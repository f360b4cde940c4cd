package com.bridevo.base.webservices.json;

import com.bridevo.base.model.User;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of users.
 */
public class UserListJson extends PduJson<ListJson<User>> {
}
