package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Black;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of the blacklist.
 */
public class BlackListJson extends PduJson<ListJson<Black>> {
}
