package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Discover;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of the discover list.
 */
public class DiscoverJson extends PduJson<ListJson<Discover>> {
}
