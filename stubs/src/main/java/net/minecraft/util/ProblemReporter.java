// Stand-in for Minecraft's ProblemReporter (the game is not available here): only what this mod calls.
package net.minecraft.util;

import org.slf4j.Logger;

/** Where problems met while reading or writing saved data would go; nothing here reports any. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };

    interface PathElement {
    }

    record RootElementPathElement(String name) implements PathElement {
    }

    class ScopedCollector implements ProblemReporter, AutoCloseable {
        public ScopedCollector(Logger logger) {
        }

        public ScopedCollector(PathElement root, Logger logger) {
        }

        @Override
        public void close() {
        }
    }
}
