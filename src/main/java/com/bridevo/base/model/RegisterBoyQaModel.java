/*
 * Serializable model for one registration question: its number, its title, the list of options and
 * the chosen option.
 */
package com.bridevo.base.model;

import java.io.Serializable;
import java.util.List;

public class RegisterBoyQaModel implements Serializable {
    private String qa_type;//问题序号
    /**
     * Nothing here ties choice to list, so callers must keep the chosen index within the list's
     * size.
     */
    private String choice;//问题选取序号
    private List<String> list;//问题选取项
    private String Title;//问题

    public String getTitle() {
        return Title;
    }
    /**
     * Writes the capitalised field Title. The lowercase parameter means no this qualifier is
     * needed.
     */
    public void setTitle(String title) {
        Title = title;
    }
    public List<String> getList() {
        return list;
    }
    public void setList(List<String> list) {
        this.list = list;
    }
    public String getChoice() {
        return choice;
    }
    public void setChoice(String choice) {
        this.choice = choice;
    }
    public String getQa_type() {
        return qa_type;
    }
    public void setQa_type(String qa_type) {
        this.qa_type = qa_type;
    }

}
