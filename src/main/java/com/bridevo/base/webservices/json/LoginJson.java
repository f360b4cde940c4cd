package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Login;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of a login.
 */
public class LoginJson extends PduJson<Login> {
}
