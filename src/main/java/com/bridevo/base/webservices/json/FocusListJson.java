package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Focus;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of the focus (抢榜) list.
 */
public class FocusListJson extends PduJson<ListJson<Focus>> {
}
