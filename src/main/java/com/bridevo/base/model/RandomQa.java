/*
 * Holds one question as plain strings: an id, a title, the content, an options string and ten
 * answer slots, each with its own getter. There are no setters and no constructor taking values,
 * so the fields are filled only by code that writes the private fields directly.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

/**
 * A truth-or-dare question with up to ten answers (answer0 ... answer9).
 */
public class RandomQa {

    @n
    private String id;
    @n
    private String title;
    @n
    private String content;
    @n
    private String options;
    /**
     * Each answer is a separate field rather than a list, so code that walks them calls getAnswer0
     * through getAnswer9 one by one; any slot never filled stays null.
     */
    @n
    private String answer0;
    @n
    private String answer1;
    @n
    private String answer2;
    @n
    private String answer3;
    @n
    private String answer4;
    @n
    private String answer5;
    @n
    private String answer6;
    @n
    private String answer7;
    @n
    private String answer8;
    @n
    private String answer9;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOptions() {
        return options;
    }

    public String getAnswer0() {
        return answer0;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getAnswer5() {
        return answer5;
    }

    public String getAnswer6() {
        return answer6;
    }

    public String getAnswer7() {
        return answer7;
    }

    public String getAnswer8() {
        return answer8;
    }

    public String getAnswer9() {
        return answer9;
    }
}
