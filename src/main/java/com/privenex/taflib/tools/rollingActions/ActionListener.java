package com.privenex.taflib.tools.rollingActions;

/**
 * Told by an action when its run has finished; the outcome is read from the action itself.
 */
public interface ActionListener {
    void actionDone(AbstractAction action);
}
