/*
 * Keeps tag strings in first-insertion order without repeats. All access is under the instance
 * lock, so adds, removes and reads from different threads don't interleave.
 */
package com.zenbevio.unitysocial.data;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's game tags, in the order they were first added, without repeats.
 */
public class TagSet {
    private final Set<String> tags = new LinkedHashSet<>();

    /**
     * Re-adding an existing tag keeps its original position: adding [b, a] to [a] gives [a, b].
     */
    public synchronized void add(String[] newTags) {
        Collections.addAll(tags, newTags);
    }

    public synchronized void remove(String[] oldTags) {
        for (String tag : oldTags) {
            tags.remove(tag);
        }
    }

    /**
     * Returns a copy, so callers can iterate or change it without holding the lock and without
     * affecting the set.
     */
    public synchronized Collection<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
