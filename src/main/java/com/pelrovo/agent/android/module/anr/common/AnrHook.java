/*
 * Wraps a map of thread stacks as handed in, keeping the same map object rather than a copy, so
 * later changes to that map show through getStacks.
 */
package com.pelrovo.agent.android.module.anr.common;

import java.util.Map;

/**
 * The stacks of all threads taken at one moment (while the main thread was blocked), kept for
 * the report that follows.
 */
public class AnrHook {
    private final Map<Thread, StackTraceElement[]> stacks;

    public AnrHook(Map<Thread, StackTraceElement[]> stacks) {
        this.stacks = stacks;
    }

    public Map<Thread, StackTraceElement[]> getStacks() {
        return stacks;
    }
}
