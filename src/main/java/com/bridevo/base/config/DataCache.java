package com.bridevo.base.config;

import com.bridevo.base.model.Personals;

import java.util.List;

/**
 * Data kept in memory for the running session; Config.exitToLogin() clears it.
 */
public final class DataCache {

    /**
     * The first page of personals entries.
     */
    public static List<Personals> firsrtPersonals;

    private DataCache() {
    }
}
