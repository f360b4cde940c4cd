package com.bridevo.base.webservices.json;

import com.bridevo.base.model.AdventureUser;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the adventure match: the matched user.
 */
public class AdventureUserJson extends PduJson<AdventureUser> {
}
