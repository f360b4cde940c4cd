package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Start;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of start screen backgrounds, newest first.
 */
public class StartJson extends PduJson<ListJson<Start>> {
}
