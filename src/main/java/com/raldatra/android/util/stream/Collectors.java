/*
 * Ready-made Collectors for Stream.collect: grouping, keyed maps, lists, sets and string joining.
 * Each factory call builds a new Collector whose supplier creates a fresh container for every
 * collect. The accumulator fills that container element by element, and the joining and
 * unmodifiable-list collectors add a finisher step that converts it.
 */
package com.raldatra.android.util.stream;

import com.raldatra.android.util.DelimitedStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Collectors {

    /**
     * Groups elements into lists by the mapped key. The LinkedHashMap keeps keys in first-seen
     * order, and each list keeps stream order. For example, words "ant", "bee", "ape" grouped by
     * first letter give {a=[ant, ape], b=[bee]}.
     */
    public static <T, K> Collector<T, Map<K, List<T>>, Map<K, List<T>>> groupingBy(final Mapper<T, K> keyMapper) {
        return Collector.of(new Supplier<Map<K, List<T>>>() {
            @Override
            public Map<K, List<T>> get() {
                return new LinkedHashMap<>();
            }
        }, new Accumulator<Map<K, List<T>>, T>() {
            @Override
            public void accept(Map<K, List<T>> container, T t) {
                K key = keyMapper.apply(t);
                List<T> valueList = container.get(key);
                // The first element for a key creates and stores that key's list, so later
                // elements with the same key append to it.
                if (valueList == null) {
                    valueList = new ArrayList<>();
                    container.put(key, valueList);
                }
                valueList.add(t);
            }
        });
    }

    /**
     * Appends each string to a DelimitedStringBuilder built on the delimiter, then returns its
     * toString as the result.
     */
    public static Collector<String, ?, String> joining(final CharSequence delimiter) {
        return Collector.ofFinished(new Supplier<DelimitedStringBuilder>() {
            @Override
            public DelimitedStringBuilder get() {
                return DelimitedStringBuilder.of(delimiter);
            }
        }, new Accumulator<DelimitedStringBuilder, String>() {
            @Override
            public void accept(DelimitedStringBuilder delimitedStringBuilder, String s) {
                delimitedStringBuilder.append(s);
            }
        }, new Mapper<DelimitedStringBuilder, String>() {
            @Override
            public String apply(DelimitedStringBuilder delimitedStringBuilder) {
                return delimitedStringBuilder.toString();
            }
        });
    }

    /**
     * Same as joining, but the builder is created with a prefix and suffix as well as the
     * delimiter.
     */
    public static Collector<String, ?, String> joiningWithAffixes(final CharSequence delimiter,
                                                                     final CharSequence prefix,
                                                                     final CharSequence suffix) {
        return Collector.ofFinished(new Supplier<DelimitedStringBuilder>() {
            @Override
            public DelimitedStringBuilder get() {
                return DelimitedStringBuilder.ofWithAffixes(delimiter, prefix, suffix);
            }
        }, new Accumulator<DelimitedStringBuilder, String>() {
            @Override
            public void accept(DelimitedStringBuilder delimitedStringBuilder, String s) {
                delimitedStringBuilder.append(s);
            }
        }, new Mapper<DelimitedStringBuilder, String>() {
            @Override
            public String apply(DelimitedStringBuilder delimitedStringBuilder) {
                return delimitedStringBuilder.toString();
            }
        });
    }

    /**
     * Collects into a new mutable ArrayList in stream order.
     */
    public static <T> Collector<T, List<T>, List<T>> toList() {
        return Collector.of(new Supplier<List<T>>() {
            @Override
            public List<T> get() {
                return new ArrayList<>();
            }
        }, new Accumulator<List<T>, T>() {
            @Override
            public void accept(List<T> container, T t) {
                container.add(t);
            }
        });
    }

    /**
     * Maps each element to itself under its key; when keys repeat, the first element is kept.
     */
    public static <K, T> Collector<T, Map<K, T>, Map<K, T>> toMap(final Mapper<T, K> keyMapper) {
        return toMapWithValues(keyMapper, Mapper.<T>identity());
    }

    /**
     * No merge function is passed, so a repeated key keeps its first value and later values are
     * dropped.
     */
    public static <K, T, U> Collector<T, Map<K, U>, Map<K, U>> toMapWithValues(final Mapper<T, K> keyMapper,
                                                                               final Mapper<T, U> valueMapper) {
        return toMapMerging(keyMapper, valueMapper, null);
    }

    /**
     * Builds a LinkedHashMap in first-seen key order. mergeFunction decides what happens on a
     * repeated key: null keeps the existing value, otherwise it gets combine(old, new).
     */
    private static <K, T, U> Collector<T, Map<K, U>, Map<K, U>> toMapMerging(final Mapper<T, K> keyMapper,
                                                                             final Mapper<T, U> valueMapper,
                                                                             final Reducer<U> mergeFunction) {
        return Collector.of(new Supplier<Map<K, U>>() {
            @Override
            public Map<K, U> get() {
                return new LinkedHashMap<>();
            }
        }, new Accumulator<Map<K, U>, T>() {
            @Override
            public void accept(Map<K, U> container, T t) {
                K key = keyMapper.apply(t);
                U value = valueMapper.apply(t);
                // containsKey is used instead of a null check, so a key first mapped to a null
                // value still counts as present.
                if (!container.containsKey(key)) {
                    container.put(key, value);
                } else if (mergeFunction != null) {
                    container.put(key, mergeFunction.combine(container.get(key), value));
                }
            }
        });
    }

    /**
     * Collects into a HashSet, which drops equal elements and does not keep stream order.
     */
    public static <T> Collector<T, Set<T>, Set<T>> toSet() {
        return Collector.of(new Supplier<Set<T>>() {
            @Override
            public Set<T> get() {
                return new HashSet<>();
            }
        }, new Accumulator<Set<T>, T>() {
            @Override
            public void accept(Set<T> container, T t) {
                container.add(t);
            }
        });
    }

    /**
     * Fills an ArrayList, then the finisher wraps it with Collections.unmodifiableList, so callers
     * cannot add to or remove from the result.
     */
    public static <T> Collector<T, List<T>, List<T>> toUnmodifiableList() {
        return Collector.ofFinished(new Supplier<List<T>>() {
            @Override
            public List<T> get() {
                return new ArrayList<>();
            }
        }, new Accumulator<List<T>, T>() {
            @Override
            public void accept(List<T> container, T t) {
                container.add(t);
            }
        }, new Mapper<List<T>, List<T>>() {
            @Override
            public List<T> apply(List<T> input) {
                return Collections.unmodifiableList(input);
            }
        });
    }
}
