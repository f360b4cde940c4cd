package com.bridevo.base.webservices.json;

import com.c.a.a.e.n;
import com.bridevo.base.model.Personals;

import java.util.ArrayList;

/**
 * The new personals entries, split into men and women.
 */
public class NewPersonalsDataJson {

    @n
    private ArrayList<Personals> male;
    @n
    private ArrayList<Personals> female;

    public ArrayList<Personals> getMale() {
        return male;
    }

    public ArrayList<Personals> getFemale() {
        return female;
    }
}
