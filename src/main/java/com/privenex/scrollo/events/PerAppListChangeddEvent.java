package com.privenex.scrollo.events;

/**
 * Posted sticky when the per-app list changes.
 */
public class PerAppListChangeddEvent {
}
