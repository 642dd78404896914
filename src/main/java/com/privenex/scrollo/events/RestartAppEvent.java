package com.privenex.scrollo.events;

/**
 * Posted sticky when the language or theme changes, so the main screen recreates itself.
 */
public class RestartAppEvent {
}
