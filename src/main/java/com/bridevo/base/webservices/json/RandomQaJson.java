package com.bridevo.base.webservices.json;

import com.bridevo.base.model.RandomQa;
import com.bridevo.base.webservices.json.wapper.PduJson;

/**
 * Answer holding a random truth-or-dare question.
 */
public class RandomQaJson extends PduJson<RandomQa> {

    /** The question (the result), under the name the chat reads. */
    public RandomQa getQa() {
        return getResult();
    }
}
