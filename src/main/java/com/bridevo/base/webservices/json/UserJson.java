package com.bridevo.base.webservices.json;

import com.bridevo.base.model.User;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer holding one user.
 */
public class UserJson extends PduJson<User> {
}
