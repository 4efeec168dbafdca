// Stand-in for Minecraft's MutableComponent (the game is not available here): only what this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for a literal component. */
    @Nullable
    public String getKey() {
        return key;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            // Only the colour of each format is kept in this stub; Minecraft's withStyle also
            // applies formats such as bold, italic or underline.
            style = style.withColor(f.getColor());
        }
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    /** The plain text: literal text, or the en_us translation (from assets/<ns>/lang/en_us.json) with its arguments. */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        } else {
            String pattern = Language.get(key);
            if (pattern == null) {
                sb.append(key);
            } else {
                Object[] plain = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
                }
                try {
                    // Arguments are filled in with String.format in this stub; Minecraft's
                    // translatable text accepts only %s and %n$s placeholders, so other
                    // placeholders can give different text.
                    sb.append(String.format(pattern, plain));
                } catch (IllegalFormatException e) {
                    sb.append(pattern);
                }
            }
        }
        for (Component s : siblings) {
            sb.append(s.getString());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings));
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    /** en_us translations found on the classpath, read once. */
    private static final class Language {
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) {
                table = new HashMap<>();
                try {
                    ClassLoader loader = MutableComponent.class.getClassLoader();
                    for (URL assets : Collections.list(loader.getResources("assets"))) {
                        if ("file".equals(assets.getProtocol())) load(assets);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot list language files", e);
                }
            }
            return table.get(key);
        }

        /** Language files are read from directories (the build output), not from jars. */
        private static void load(URL assets) throws IOException {
            try {
                java.nio.file.Path dir = java.nio.file.Paths.get(assets.toURI());
                try (var namespaces = java.nio.file.Files.list(dir)) {
                    for (java.nio.file.Path ns : (Iterable<java.nio.file.Path>) namespaces::iterator) {
                        java.nio.file.Path file = ns.resolve("lang/en_us.json");
                        if (java.nio.file.Files.isRegularFile(file)) {
                            try (InputStream in = java.nio.file.Files.newInputStream(file)) {
                                read(in);
                            }
                        }
                    }
                }
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }

        private static void read(InputStream in) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> table.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        }
    }
}
