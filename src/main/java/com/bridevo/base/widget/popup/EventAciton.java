package com.bridevo.base.widget.popup;

import android.view.View;

/**
 * One entry of a BottomPopupWindow: its label and what a click on it does.
 */
public class EventAciton {
    String name;//名称
    View.OnClickListener event;//执行事件

    public EventAciton(String name, View.OnClickListener event) {
        this.name = name;
        this.event = event;
    }

    public View.OnClickListener getEvent() {
        return event;
    }

    public void setEvent(View.OnClickListener event) {
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
