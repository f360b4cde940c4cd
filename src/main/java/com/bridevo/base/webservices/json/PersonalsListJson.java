package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Personals;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of personals entries.
 */
public class PersonalsListJson extends PduJson<ListJson<Personals>> {
}
