/*
 * Holds a registration question's type, title and sort value as Strings, each with the n
 * annotation.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

public class RegisterQa {
    @n
    private String qa_type;
    @n
    private String qa_title;

    /**
     * sort is a String, so ordering needs a numeric parse. Compared as text, "10" comes before
     * "9".
     */
    @n
    private String sort;

    public String getQa_title() {
        return qa_title;
    }

    public void setQa_title(String qa_title) {
        this.qa_title = qa_title;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getQa_type() {
        return qa_type;
    }

    public void setQa_type(String qa_type) {
        this.qa_type = qa_type;
    }
}
