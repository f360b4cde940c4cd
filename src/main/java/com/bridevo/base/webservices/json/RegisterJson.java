package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Register;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of a registration.
 */
public class RegisterJson extends PduJson<Register> {
}
