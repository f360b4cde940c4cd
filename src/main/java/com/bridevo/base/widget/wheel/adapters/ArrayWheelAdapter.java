package com.bridevo.base.widget.wheel.adapters;

import android.content.Context;

/**
 * The items of a WheelView, one per array entry; each is shown by its toString.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * The text of an item, or null outside the array.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
