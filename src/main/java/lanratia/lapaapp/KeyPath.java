/*
 * Holds a list of name patterns and, once resolved, the content it reached. Contents walk their
 * tree and call resolveGroup, or the match methods, with the current depth; each call returns the
 * partial path that the content's children continue from. Every step makes a copy (addKey,
 * resolve), so a path that has been handed out is not changed by later steps. The accumulator
 * collects one resolved copy for each full match.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names a content of an animation by the names of the layers and groups that lead to it, e.g.
 * ("Layer 1", "Group", "Fill 1"). "*" matches one name, "**" any number of them. Resolving it
 * against a composition gives one key path per matching content, each holding that content.
 */
public class KeyPath {
    /**
     * The name of a layer's own content group: it matches at every depth, uses up no key and is
     * never added to a partial path.
     */
    private static final String CONTAINER = "__container";

    private final List<String> keys;
    /**
     * Null until resolve makes a copy that holds the named content.
     */
    @Nullable
    private KeyPathElementContent resolvedElement;

    public KeyPath(String... keys) {
        this.keys = new ArrayList<>(Arrays.asList(keys));
    }

    private KeyPath(KeyPath keyPath, @Nullable KeyPathElementContent resolvedElement) {
        // Copies the keys, so adding a key to the new path leaves the source path unchanged.
        keys = new ArrayList<>(keyPath.keys);
        this.resolvedElement = resolvedElement;
    }

    public KeyPath addKey(String key) {
        KeyPath keyPath = new KeyPath(this, resolvedElement);
        keyPath.keys.add(key);
        return keyPath;
    }

    /** A copy that holds the content it names. */
    public KeyPath resolve(KeyPathElementContent element) {
        return new KeyPath(this, element);
    }

    @Nullable
    public KeyPathElementContent getResolvedElement() {
        return resolvedElement;
    }

    /** Whether key may stand at this depth (a layer's own content group always may). */
    public boolean matches(String key, int depth) {
        if (CONTAINER.equals(key)) {
            return true;
        }
        // A content deeper than the pattern's keys does not match, unless it is the container.
        if (depth >= keys.size()) {
            return false;
        }
        String keyAtDepth = keys.get(depth);
        return keyAtDepth.equals(key) || keyAtDepth.equals("**") || keyAtDepth.equals("*");
    }

    /** How many keys the content named key uses up at this depth. */
    public int incrementDepthBy(String key, int depth) {
        if (CONTAINER.equals(key)) {
            return 0;
        }
        // A plain name or "*" uses exactly one key.
        if (!keys.get(depth).equals("**")) {
            return 1;
        }
        // A trailing "**" keeps the depth, so it goes on matching everything below.
        if (depth == keys.size() - 1) {
            return 0;
        }
        // When "**" is followed by this very name, both keys are used up. With keys ("**", "Fill
        // 1"), "Fill 1" at depth 0 moves the depth to 2; any other name keeps it at 0, so "**"
        // keeps taking in names.
        return keys.get(depth + 1).equals(key) ? 2 : 0;
    }

    /** Whether key at this depth is the last name of the path. */
    public boolean fullyResolvesTo(String key, int depth) {
        if (depth >= keys.size()) {
            return false;
        }
        boolean lastDepth = depth == keys.size() - 1;
        String keyAtDepth = keys.get(depth);
        if (!keyAtDepth.equals("**")) {
            boolean matches = keyAtDepth.equals(key) || keyAtDepth.equals("*");
            // A plain key resolves at the last depth, or at the one before it when the path ends
            // in "**". With keys ("Layer", "*", "**"), "Fill" at depth 1 fully resolves.
            return (lastDepth || (depth == keys.size() - 2 && endsWithGlobstar())) && matches;
        }
        if (!lastDepth && keys.get(depth + 1).equals(key)) {
            // The name after "**" resolves when it is the last key, or the one before a trailing
            // "**". With ("**", "Fill"), "Fill" at depth 0 resolves, and it also does with ("**",
            // "Fill", "**").
            return depth == keys.size() - 2 || (depth == keys.size() - 3 && endsWithGlobstar());
        }
        // A trailing "**" resolves to whatever name stands at its depth.
        if (lastDepth) {
            return true;
        }
        return depth + 1 >= keys.size() - 1 && keys.get(depth + 1).equals(key);
    }

    /** Whether the children of the content named key may still match. */
    public boolean propagateToChildren(String key, int depth) {
        // Children are searched while keys remain past this depth or while the key at this depth
        // is "**"; the container always passes its children on.
        return CONTAINER.equals(key) || depth < keys.size() - 1 || keys.get(depth).equals("**");
    }

    /**
     * For a layer or group: adds its key path to accumulator when this names it in full, and
     * returns the partial key path its children resolve from, or null when this does not reach
     * them.
     */
    @Nullable
    public KeyPath resolveGroup(int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath, KeyPathElementContent group) {
        String name = group.getName();
        if (!matches(name, depth)) {
            return null;
        }
        // The container adds no key, so its contents resolve against the same partial path.
        if (!CONTAINER.equals(name)) {
            currentPartialKeyPath = currentPartialKeyPath.addKey(name);
            if (fullyResolvesTo(name, depth)) {
                accumulator.add(currentPartialKeyPath.resolve(group));
            }
        }
        // Returning null stops the walk below this group.
        return propagateToChildren(name, depth) ? currentPartialKeyPath : null;
    }

    private boolean endsWithGlobstar() {
        return keys.get(keys.size() - 1).equals("**");
    }

    @Override
    public String toString() {
        return "KeyPath{keys=" + keys + ",resolved=" + (resolvedElement != null) + '}';
    }
}
