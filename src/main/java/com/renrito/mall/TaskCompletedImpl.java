/*
 * Shows each completion message as a short toast in the given context.
 */
package com.renrito.mall;

import android.content.Context;
import android.widget.Toast;

public class TaskCompletedImpl implements ITaskCompleted {
    public void onTaskCompleted(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
