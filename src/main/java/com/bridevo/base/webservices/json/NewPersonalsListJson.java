package com.bridevo.base.webservices.json;

import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the new personals request: result is {"data":{"male":[...],"female":[...]}}.
 */
public class NewPersonalsListJson extends PduJson<NewPersonalsDataListJson> {
}
