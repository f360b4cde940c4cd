package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Favorite;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of favorites, follows or visitors.
 */
public class FavoriteListJson extends PduJson<ListJson<Favorite>> {
}
