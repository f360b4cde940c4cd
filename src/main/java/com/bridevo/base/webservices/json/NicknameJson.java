package com.bridevo.base.webservices.json;

import com.bridevo.base.model.Nickname;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Format of assets/nickname.json.
 */
public class NicknameJson extends PduJson<Nickname> {
}
