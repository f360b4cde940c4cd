package com.bridevo.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * State of the registration wizard, passed from step to step as the Intent extra
 * "model": the nickname, the questions and the index of the current question.
 */
public class RegisterBoy implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RegisterBoyQaModel> list;
    private String nickname;
    private int index;

    public List<RegisterBoyQaModel> getList() {
        return list;
    }

    public void setList(List<RegisterBoyQaModel> list) {
        this.list = list;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
