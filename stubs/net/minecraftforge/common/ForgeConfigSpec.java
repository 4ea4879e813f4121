// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec (GalraTra test host).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import org.apache.commons.lang3.tuple.Pair;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/** A config layout built from Builder calls; its values read the loaded config (see ConfigTracker). */
public class ForgeConfigSpec {
    private final Map<String, Object> spec;
    private final Map<List<String>, String> levelComments;
    @Nullable
    private CommentedConfig childConfig;

    private ForgeConfigSpec(Map<String, Object> spec, Map<List<String>, String> levelComments) {
        this.spec = spec;
        this.levelComments = levelComments;
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    /** Makes the values read this config (null unloads). */
    public void acceptConfig(@Nullable CommentedConfig data) {
        this.childConfig = data;
    }

    /** Sets missing or invalid values to their defaults (ranges clamp), sets comments, drops unknown keys; returns the changes made. */
    public int correct(CommentedConfig config) {
        return correct(spec, config, List.of());
    }

    @SuppressWarnings("unchecked")
    private int correct(Map<String, Object> level, CommentedConfig config, List<String> parent) {
        int count = 0;
        Map<String, Object> data = config.valueMap();
        for (Map.Entry<String, Object> entry : level.entrySet()) {
            String key = entry.getKey();
            List<String> path = append(parent, key);
            Object current = data.get(key);
            String comment;
            if (entry.getValue() instanceof Map<?, ?> sub) {
                if (!(current instanceof CommentedConfig)) {
                    current = config.createSubConfig();
                    data.put(key, current);
                    count++;
                }
                count += correct((Map<String, Object>) sub, (CommentedConfig) current, path);
                comment = levelComments.get(path);
            } else {
                ConfigValue<?> value = (ConfigValue<?>) entry.getValue();
                if (!value.validator.test(current)) {
                    data.put(key, value.correct(current));
                    count++;
                }
                comment = value.comment;
            }
            if (comment != null && !comment.equals(config.getComment(List.of(key)))) {
                config.setComment(List.of(key), comment);
                count++;
            }
        }
        int before = data.size();
        data.keySet().removeIf(key -> !level.containsKey(key));
        return count + before - data.size();
    }

    private static List<String> append(List<String> path, String key) {
        List<String> result = new ArrayList<>(path);
        result.add(key);
        return List.copyOf(result);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        @Nullable
        private String comment;

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> result = new ArrayList<>(currentPath);
            result.addAll(split(path));
            return List.copyOf(result);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            return add(new ConfigValue<>(fullPath(path), defaultValue, comment,
                    o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()), o -> defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String range = max == Integer.MAX_VALUE ? "> " + min : min == Integer.MIN_VALUE ? "< " + max : min + " ~ " + max;
            return add(new IntValue(fullPath(path), defaultValue, withRange(range), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, withRange(min + " ~ " + max), min, max));
        }

        private String withRange(String range) {
            return comment == null ? "Range: " + range : comment + "\nRange: " + range;
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), copy, comment,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator),
                    o -> {
                        if (!(o instanceof List<?> list)) {
                            return copy;
                        }
                        List<Object> kept = new ArrayList<>(list);
                        kept.removeIf(element -> !elementValidator.test(element));
                        return kept.isEmpty() ? copy : kept;
                    }));
        }

        @SuppressWarnings("unchecked")
        public ForgeConfigSpec build() {
            Map<String, Object> root = new LinkedHashMap<>();
            for (ConfigValue<?> value : values) {
                Map<String, Object> level = root;
                List<String> path = value.getPath();
                for (String key : path.subList(0, path.size() - 1)) {
                    level = (Map<String, Object>) level.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
                }
                level.put(path.get(path.size() - 1), value);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(root, Collections.unmodifiableMap(new LinkedHashMap<>(levelComments)));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T object = consumer.apply(this);
            return Pair.of(object, build());
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        @Nullable
        private final String comment;
        private final Predicate<Object> validator;
        private final Function<Object, Object> corrector;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment, Predicate<Object> validator,
                    Function<Object, Object> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.corrector = corrector;
        }

        public List<String> getPath() {
            return path;
        }

        Object correct(Object current) {
            return corrector.apply(current);
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        public T get() {
            if (spec == null || spec.childConfig == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            // The value is read and validated on every call, with the default returned for an
            // invalid value. Forge instead caches the value it read and returns the stored value
            // without checking it here.
            Object raw = spec.childConfig.get(path);
            return validator.test(raw) ? convert(raw) : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment,
                    o -> o instanceof Boolean || o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")),
                    o -> defaultValue);
        }

        @Override
        protected Boolean convert(Object raw) {
            return raw instanceof String s ? Boolean.valueOf(s) : (Boolean) raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment,
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max,
                    o -> o instanceof Integer || o instanceof Long ? (int) Math.max(min, Math.min(max, ((Number) o).longValue())) : defaultValue);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    o -> o instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
