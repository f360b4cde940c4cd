package com.bridevo.base.webservices.json;

import com.bridevo.base.model.OString;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of an operation whose result is an OString (the most common answer).
 */
public class StringJson extends PduJson<OString> {
}
