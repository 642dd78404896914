package com.privenex.taflib.tools.rollingActions;

/**
 * Told by ActionsRoller after each action, with the progress so far (0..1) and the action done.
 */
public interface ActionsRollerListener {
    void onRollerProgress(float progress, AbstractAction action);
}
