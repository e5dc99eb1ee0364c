package com.valsaro.minebex.event;

/**
 * Posted on the EventBus to start every repeating task again.
 */
public final class StartAllEvent {
}
