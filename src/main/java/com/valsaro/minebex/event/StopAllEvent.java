package com.valsaro.minebex.event;

/**
 * Posted on the EventBus to stop every repeating task.
 */
public final class StopAllEvent {
}
