package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Present;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of gifts (gift mall or gifts received).
 */
public class PresentListJson extends PduJson<ListJson<Present>> {
}
