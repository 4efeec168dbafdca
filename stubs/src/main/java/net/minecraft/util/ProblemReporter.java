// Stand-in for Minecraft's ProblemReporter (the game is not available here): only what this mod calls.
package net.minecraft.util;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

/** Collects problems met while reading or writing saved data. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);

    interface PathElement {
        String get();
    }

    record RootElementPathElement(String name) implements PathElement {
        @Override
        public String get() {
            return name;
        }
    }

    /** Logs what was reported when closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement root;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(Logger logger) {
            this(() -> "", logger);
        }

        public ScopedCollector(PathElement root, Logger logger) {
            this.root = root;
            this.logger = logger;
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) {
                logger.warn("[{}] problems: {}", root.get(), String.join("; ", problems));
            }
        }
    }
}
