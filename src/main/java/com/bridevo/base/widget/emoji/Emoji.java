package com.bridevo.base.widget.emoji;

/**
 * 一个表情: id is its drawable (R.drawable.emoji_del for the delete key), character its code such
 * as "[微笑]" (empty for padding and the delete key), name the drawable's file name.
 */
public class Emoji {

    private int id;
    private String character;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
