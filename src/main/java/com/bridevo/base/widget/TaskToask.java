package com.bridevo.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bridevo.base.R;

/**
 * Toast telling the user how many points a task or a received present earned.
 */
public class TaskToask {

    /** Points from receiving a present. */
    private static final String TYPE_PRESENT = "0";

    private final Context context;

    public TaskToask(Context context) {
        this.context = context;
    }

    /**
     * type "0" is a received present; any other type is a finished task.
     */
    public void show(String type, String points) {
        int format = TYPE_PRESENT.equals(type) ? R.string.task_toast_present_points : R.string.task_toast_task_points;
        Toast toast = Toast.makeText(context, context.getString(format, points), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
