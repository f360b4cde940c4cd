package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Album;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * A page of a user's album.
 */
public class AlbumListJson extends PduJson<ListJson<Album>> {
}
