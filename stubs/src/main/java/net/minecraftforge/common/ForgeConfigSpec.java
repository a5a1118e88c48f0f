/* Stand-in for Forge's ForgeConfigSpec: typed config values with defaults, ranges and validators over a night-config CommentedConfig. */
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ForgeConfigSpec {
    private final Map<List<String>, ValueSpec> values;
    private final Map<List<String>, String> levelComments;
    private final Set<List<String>> levels = new HashSet<>();
    private volatile CommentedConfig childConfig;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.levelComments = Collections.unmodifiableMap(new LinkedHashMap<>(levelComments));
        for (Map.Entry<List<String>, ValueSpec> e : this.values.entrySet()) {
            List<String> path = e.getKey();
            for (int i = 1; i < path.size(); i++) levels.add(List.copyOf(path.subList(0, i)));
        }
        levels.addAll(this.levelComments.keySet());
    }

    /** Attaches loaded data (usually a CommentedFileConfig): corrects it against the spec, then saves it if it is a file. */
    public synchronized void setConfig(CommentedConfig config) {
        // This stub always corrects and saves a non-null config, so a file that was already
        // correct is rewritten too; Forge corrects and saves only when the loaded data fails its
        // correctness check.
        if (config != null) {
            correct(config);
            childConfig = config;
            save();
        } else {
            childConfig = null;
        }
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    public synchronized void save() {
        CommentedConfig config = childConfig;
        if (config == null) throw new IllegalStateException("Cannot save a config that is not loaded");
        if (config instanceof FileConfig file) file.save();
    }

    /**
     * Fills missing values with defaults, resets invalid ones, drops unknown keys, and rewrites the
     * data in definition order with the spec's comments. Returns the number of changed entries.
     */
    public int correct(CommentedConfig config) {
        int changes = countUnknown(config, new ArrayList<>());
        Map<List<String>, Object> corrected = new LinkedHashMap<>();
        for (Map.Entry<List<String>, ValueSpec> e : values.entrySet()) {
            Object raw = rawOrNull(config, e.getKey());
            Object fixed = e.getValue().correct(raw);
            if (fixed != raw) changes++;
            corrected.put(e.getKey(), fixed);
        }
        config.clear();
        config.clearComments();
        corrected.forEach(config::set);
        values.forEach((path, spec) -> {
            String comment = spec.fullComment();
            if (comment != null) config.setComment(path, comment);
        });
        levelComments.forEach((path, comment) -> {
            if (config.contains(path)) config.setComment(path, comment);
        });
        return changes;
    }

    private int countUnknown(UnmodifiableConfig config, List<String> prefix) {
        int count = 0;
        for (Map.Entry<String, Object> e : config.valueMap().entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(e.getKey());
            if (values.containsKey(path)) continue;
            if (levels.contains(path) && e.getValue() instanceof UnmodifiableConfig sub) count += countUnknown(sub, path);
            else count++;
        }
        return count;
    }

    /** The raw value at path, or null when absent or when a parent on the path is not a section. */
    private static Object rawOrNull(UnmodifiableConfig config, List<String> path) {
        UnmodifiableConfig current = config;
        for (int i = 0; i < path.size() - 1; i++) {
            if (!(current.valueMap().get(path.get(i)) instanceof UnmodifiableConfig sub)) return null;
            current = sub;
        }
        return current.valueMap().get(path.get(path.size() - 1));
    }

    private Object rawValue(List<String> path) {
        CommentedConfig config = childConfig;
        return config == null ? null : config.getRaw(path);
    }

    private void setRaw(List<String> path, Object value) {
        CommentedConfig config = childConfig;
        if (config == null) throw new IllegalStateException("Cannot set config value " + String.join(".", path) + " before the config is loaded");
        config.set(path, value);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private String[] pendingComment = new String[0];

        public Builder comment(String... comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (pendingComment.length > 0) levelComments.put(List.copyOf(currentPath), String.join("\n", pendingComment));
            pendingComment = new String[0];
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " levels with only " + currentPath.size() + " pushed");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return register(new ConfigValue<>(fullPath(path), defaultValue), defaultValue, validator, null, null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return register(new BooleanValue(fullPath(path), defaultValue), defaultValue, o -> o instanceof Boolean, null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return register(new IntValue(fullPath(path), defaultValue), defaultValue, range::test, range, Builder::toInteger);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            return register(new DoubleValue(fullPath(path), defaultValue), defaultValue, range::test, range,
                    o -> o instanceof Number n ? (Object) n.doubleValue() : o);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            EnumValue<V> value = new EnumValue<>(fullPath(path), defaultValue, type);
            String allowed = Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
            pendingComment = append(pendingComment, "Allowed Values: " + allowed);
            return register(value, defaultValue.name(), o -> value.parse(o) != null, null,
                    o -> { V parsed = value.parse(o); return parsed == null ? o : parsed.name(); });
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator, boolean allowEmpty) {
            List<? extends T> copy = List.copyOf(defaultValue);
            Predicate<Object> validator = o -> o instanceof List<?> list && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator);
            // A list with some bad entries keeps the good ones.
            Function<Object, Object> convert = o -> o instanceof List<?> list
                    ? new ArrayList<>(list.stream().filter(elementValidator).toList()) : o;
            return register(new ConfigValue<>(fullPath(path), copy), new ArrayList<>(copy), validator, null, convert);
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, levelComments);
            for (ConfigValue<?> value : created) value.spec = spec;
            return spec;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V register(V value, Object rawDefault, Predicate<Object> validator,
                                                       Range<?> range, Function<Object, Object> convert) {
            if (values.containsKey(value.path)) throw new IllegalArgumentException("Config value " + String.join(".", value.path) + " is defined twice");
            values.put(value.path, new ValueSpec(String.join("\n", pendingComment), range,
                    rawDefault, validator,
                    convert == null ? Function.identity() : convert));
            created.add(value);
            pendingComment = new String[0];
            return value;
        }

        private static String[] append(String[] lines, String line) {
            String[] out = Arrays.copyOf(lines, lines.length + 1);
            out[lines.length] = line;
            return out;
        }

        private static Object toInteger(Object o) {
            if (o instanceof Long || o instanceof Short || o instanceof Byte) {
                long v = ((Number) o).longValue();
                if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) return (int) v;
            }
            return o;
        }
    }

    public static class ValueSpec {
        private final String comment;
        private final Range<?> range;
        private final Object defaultValue;
        private final Predicate<Object> validator;
        private final Function<Object, Object> convert;

        private ValueSpec(String comment, Range<?> range, Object defaultValue,
                          Predicate<Object> validator, Function<Object, Object> convert) {
            this.comment = comment;
            this.range = range;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.convert = convert;
        }

        public Range<?> getRange() {
            return range;
        }

        /** The default as stored in the file (an enum's is its name, a list's a fresh copy). */
        public Object getDefault() {
            return defaultValue instanceof List<?> list ? new ArrayList<>(list) : defaultValue;
        }

        public boolean test(Object value) {
            return value != null && validator.test(value);
        }

        /** The value itself if valid; a converted value if conversion makes it valid; otherwise the default. */
        public Object correct(Object value) {
            // A number outside its range falls through to the default here, so with range 0 ~ 10
            // and default 5 a stored 15 becomes 5; Forge's range correction clamps it to the
            // nearest bound instead, giving 10.
            if (test(value)) return value;
            if (value != null) {
                Object converted = convert.apply(value);
                if (converted != value && test(converted)) return converted;
            }
            return getDefault();
        }

        String fullComment() {
            String text = comment;
            if (range != null) text = (text.isEmpty() ? "" : text + "\n") + "Range: " + range;
            return text.isEmpty() ? null : text;
        }
    }

    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range minimum " + min + " is above maximum " + max);
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @Override
        public boolean test(Object value) {
            if (!clazz.isInstance(value)) return false;
            V v = clazz.cast(value);
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The loaded value, or the default before the spec is loaded. */
        public T get() {
            // The value is read from the loaded data on every call with no cache, unlike Forge's
            // cached values. Before build() it quietly returns the default, while Forge's get()
            // rejects a value whose spec is not built.
            Object raw = spec == null ? null : spec.rawValue(path);
            return raw == null ? defaultValue : fromRaw(raw);
        }

        public void set(T value) {
            if (spec == null) throw new IllegalStateException("Cannot set config value " + String.join(".", path) + " before its spec is built");
            spec.setRaw(path, toRaw(value));
        }

        public void save() {
            if (spec == null) throw new IllegalStateException("Cannot save config value " + String.join(".", path) + " before its spec is built");
            spec.save();
        }

        @SuppressWarnings("unchecked")
        T fromRaw(Object raw) {
            return (T) raw;
        }

        Object toRaw(T value) {
            return value;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Integer fromRaw(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Double fromRaw(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    /** Stored in the file by constant name. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, Class<T> type) {
            super(path, defaultValue);
            this.type = type;
        }

        T parse(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (raw instanceof String name) {
                for (T constant : type.getEnumConstants()) {
                    // Names must match exactly here, so "easy" for a constant EASY is not found
                    // and correction resets it to the default; Forge's defineEnum matches names
                    // ignoring case by default.
                    if (constant.name().equals(name)) return constant;
                }
            }
            return null;
        }

        @Override
        T fromRaw(Object raw) {
            T parsed = parse(raw);
            return parsed == null ? defaultValue : parsed;
        }

        @Override
        Object toRaw(T value) {
            return value.name();
        }
    }
}
