package com.bridevo.base.webservices.json;

import com.bridevo.base.model.FavoriteCount;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer of the favorite/visit counts of a user.
 */
public class FavoriteCountJson extends PduJson<FavoriteCount> {
}
