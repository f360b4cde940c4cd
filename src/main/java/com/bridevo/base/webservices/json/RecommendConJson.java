package com.bridevo.base.webservices.json;

import com.bridevo.base.model.RecommendCon;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of recommend config entries.
 */
public class RecommendConJson extends PduJson<ListJson<RecommendCon>> {
}
