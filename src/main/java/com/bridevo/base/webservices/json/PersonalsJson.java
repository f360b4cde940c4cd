package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Personals;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer holding one personals entry.
 */
public class PersonalsJson extends PduJson<Personals> {
}
