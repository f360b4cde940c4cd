package com.bridevo.base.webservices.json;

import com.bridevo.base.model.UserPower;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the privileges of the logged-in user, under the name ChatActivity uses
 * (same shape as UserPowerJson).
 */
public class UserPowerResponse extends PduJson<UserPower> {
}
