package com.bridevo.base.webservices.json;

import com.bridevo.base.model.OString;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of an operation whose result is an OString (the most common answer).
 */
public class StringJson extends PduJson<OString> {

    /** The operation's payload string (result.success), e.g. an upload token or a file's key. */
    public String getData() {
        return getResult() == null ? null : getResult().getSuccess();
    }
}
