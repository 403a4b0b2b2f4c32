// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: defined values backed by a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isLoaded() {
        return file != null;
    }

    /**
     * Takes a file path and reads that file itself, whereas NeoForge hands the spec an already
     * loaded config object.
     */
    @Override
    public void acceptConfig(Path file) {
        this.file = file;
        if (file == null) {
            values.forEach(v -> v.value = null);
            return;
        }
        // Reads only a line-based subset of TOML: [section] headers, key = value pairs and #
        // comments, with no escape sequences, arrays or multi-line strings, unlike the full TOML
        // parser NeoForge uses.
        Map<String, String> read = new HashMap<>();
        if (Files.exists(file)) {
            try {
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = unquote(line.substring(1, line.length() - 1)) + ".";
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq > 0) read.put(section + unquote(line.substring(0, eq)), unquote(line.substring(eq + 1)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean corrected = !Files.exists(file);
        for (ConfigValue<?> v : values) {
            corrected |= !v.accept(read.get(String.join(".", v.path)));
        }
        if (corrected) save();
    }

    public void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> v : values) {
            if (out.length() > 0) out.append('\n');
            for (String c : v.comment) out.append('#').append(c).append('\n');
            // Writes every value as a top-level dotted key, where NeoForge's TOML writer puts
            // nested paths under [section] tables; the reader above gives the same key for both
            // forms.
            out.append(String.join(".", v.path)).append(" = ").append(v.value).append('\n');
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String unquote(String s) {
        s = s.strip();
        if (!s.startsWith("\"")) {
            int hash = s.indexOf('#');
            if (hash >= 0) s = s.substring(0, hash).strip();
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... comment) {
            this.comment = List.of(comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue v = new BooleanValue(List.of(path.split("\\.")), defaultValue, comment);
            comment = List.of();
            values.add(v);
            return v;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final List<String> comment;
        private final Function<String, T> parser;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, List<String> comment, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.parser = parser;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            this.value = value;
        }

        public void save() {
            spec.save();
        }

        private boolean accept(String raw) {
            T parsed = raw == null ? null : parser.apply(raw);
            value = parsed == null ? defaultValue : parsed;
            return parsed != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue, List<String> comment) {
            super(path, defaultValue, comment,
                    s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
