/*
 * Callback that receives a context and a message when a task finishes.
 */
package com.renrito.mall;

import android.content.Context;

public interface ITaskCompleted {
    void onTaskCompleted(Context context, String message);
}
