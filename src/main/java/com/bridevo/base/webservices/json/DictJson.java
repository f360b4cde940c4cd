package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Dict;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the dictionary request (also the format of assets/global_dict.json).
 */
public class DictJson extends PduJson<Dict> {
}
