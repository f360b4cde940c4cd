package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Update;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of app releases.
 */
public class UpdateListJson extends PduJson<ListJson<Update>> {
}
