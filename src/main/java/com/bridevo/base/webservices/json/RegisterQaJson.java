package com.bridevo.base.webservices.json;

import com.bridevo.base.model.RegisterQa;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of registration questions.
 */
public class RegisterQaJson extends PduJson<ListJson<RegisterQa>> {
}
