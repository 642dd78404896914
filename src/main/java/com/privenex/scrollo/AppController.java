package com.privenex.scrollo;

import com.privenex.scrollo.pro.Upgrader;

/**
 * Implemented by the activities that host the app's fragments.
 */
public interface AppController {
    /**
     * Runs the task off the UI thread.
     */
    void postTask(Runnable task);

    Upgrader upgrader();
}
