package com.bridevo.base.webservices.json;

import com.bridevo.base.model.FriendCondition;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the friend conditions of a user.
 */
public class FriendConditionJson extends PduJson<FriendCondition> {
}
