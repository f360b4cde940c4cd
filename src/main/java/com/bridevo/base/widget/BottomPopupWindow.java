package com.bridevo.base.widget;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public class BottomPopupWindow extends PopupWindow {

    public BottomPopupWindow(Activity activity, List<EventAciton> events){
        super(activity);

    }


    /**
     * This is a non-static inner class, so each instance needs an enclosing BottomPopupWindow. It
     * pairs a label with its click handler.
     */
    class EventAciton{
        String name;//名称
        View.OnClickListener event;//执行事件

        public EventAciton(String name,View.OnClickListener event){
            this.name=name;
            this.event=event;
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
}
