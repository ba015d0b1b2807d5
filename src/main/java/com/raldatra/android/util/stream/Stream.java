/*
 * Lazy-free list pipeline over a backing list, with RxJava-era Java 7 style callbacks. Each
 * instance keeps an index table into its list. filter, distinct, distinctBy and limit change that
 * table in place and return the same stream. map, flatMap and sorted build a new list and a new
 * stream. Terminal methods walk only the first size entries of the table, so a stream should not
 * be reused after an in-place step if the earlier view is still needed.
 */
package com.raldatra.android.util.stream;

import com.raldatra.android.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Stream<T> {

    /**
     * Never written after construction; the index table decides which of its items are visible and
     * in what order.
     */
    private final List<T> items;
    /**
     * indices[0..size) holds the positions in items that are still live; Integer.MIN_VALUE marks
     * an entry removed before compaction.
     */
    private final int[] indices;
    /**
     * Count of live leading entries in indices; it only shrinks.
     */
    private int size;

    private Stream(List<T> items) {
        this.items = ObjectUtils.checkNotNullObject(items);

        int size = items.size();
        this.size = size;
        indices = new int[size];
        for (int i = 0; i < size; i++) {
            indices[i] = i;
        }
    }

    /**
     * Runs the supplier once, feeds the live items in order to the accumulator, then applies the
     * finisher to the container.
     */
    private <R, A> R collectWith(Supplier<A> supplier, Accumulator<A, T> accumulator, Mapper<A, R> mapper) {
        A container = supplier.get();

        for (int i = 0; i < size; i++) {
            accumulator.accept(container, items.get(indices[i]));
        }

        return mapper.apply(container);
    }

    /**
     * Slides the unmarked entries left in order and shortens size. For example, [0, MIN, 2, MIN,
     * 4] with size 5 becomes [0, 2, 4, ...] with size 3.
     */
    private void compact() {
        int size = this.size;
        int[] indices = this.indices;
        int compacted = 0;

        for (int i = 0; i < size; i++) {
            int value = indices[i];
            if (value == Integer.MIN_VALUE) {
                continue;
            }
            // Skips the self-copy while no entry has been removed yet.
            if (i != compacted) {
                indices[compacted] = value;
            }
            compacted++;
        }

        this.size = compacted;
    }

    public static <T> Stream<T> of(List<T> items) {
        return new Stream<>(items);
    }

    /**
     * Stops at the first failing item; an empty stream gives true.
     */
    public boolean allMatch(Predicate<T> predicate) {
        for (int i = 0; i < size; i++) {
            T t = items.get(indices[i]);
            if (!predicate.test(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Defined as the negation of noneMatch, so it stops at the first item that passes and gives
     * false when the stream is empty.
     */
    public boolean anyMatch(Predicate<T> predicate) {
        return !noneMatch(predicate);
    }

    public <R, A> R collect(Collector<T, A, R> collector) {
        return collectWith(collector.supplier(), collector.accumulator(), collector.finisher());
    }

    public int count() {
        return size;
    }

    public Stream<T> distinct() {
        return distinctBy(Mapper.<T>identity());
    }

    /**
     * Keeps the first item for each mapped value and marks later ones removed, so [a1, b1, a2]
     * mapped by letter keeps [a1, b1]. Equality follows the HashSet, so mapped values need
     * matching equals and hashCode.
     */
    public <R> Stream<T> distinctBy(Mapper<T, R> mapper) {
        Set<R> mappedSet = new HashSet<>(size);
        R mappedValue;

        for (int i = 0; i < size; i++) {
            int index = indices[i];
            mappedValue = mapper.apply(items.get(index));
            if (mappedSet.contains(mappedValue)) {
                indices[i] = Integer.MIN_VALUE;
            } else {
                mappedSet.add(mappedValue);
            }
        }

        compact();

        return this;
    }

    /**
     * Marks failing items in a single pass, then compacts once, so the predicate sees every live
     * item exactly once.
     */
    public Stream<T> filter(Predicate<T> predicate) {
        for (int i = 0; i < size; i++) {
            T item = items.get(indices[i]);

            if (!predicate.test(item)) {
                indices[i] = Integer.MIN_VALUE;
            }
        }

        compact();

        return this;
    }

    /**
     * Returns null both for an empty stream and for a stream whose first item is null.
     */
    public T findFirst() {
        return size > 0 ? items.get(indices[0]) : null;
    }

    /**
     * Concatenates each item's mapped list in order into one new list.
     */
    public <V> Stream<V> flatMap(Mapper<T, List<V>> mapper) {
        List<V> result = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            T item = items.get(indices[i]);
            List<V> mappedList = mapper.apply(item);
            result.addAll(mappedList);
        }

        return Stream.of(result);
    }

    public Stream<T> forEach(Consumer<T> consumer) {
        for (int i = 0; i < size; i++) {
            consumer.accept(items.get(indices[i]));
        }
        return this;
    }

    /**
     * Only rejects negative values. Zero empties the stream, and a limit above the current size
     * leaves it unchanged; for example, size 5 with limit 3 gives 3.
     */
    public Stream<T> limit(int maxSize) {
        if (maxSize < 0) {
            throw new IllegalArgumentException("limit must be positive");
        }

        size = Math.min(size, maxSize);

        return this;
    }

    public <V> Stream<V> map(Mapper<T, V> mapper) {
        List<V> newItems = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            T t = this.items.get(indices[i]);
            newItems.add(mapper.apply(t));
        }

        return Stream.of(newItems);
    }

    public boolean noneMatch(Predicate<T> predicate) {
        for (int i = 0; i < size; i++) {
            T t = items.get(indices[i]);
            if (predicate.test(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The seed is the first left operand, so the result is combine(combine(seed, x0), x1) and so
     * on. An empty stream returns the seed.
     */
    public T reduce(T accumulator, Reducer<T> reducer) {
        for (int i = 0; i < size; i++) {
            T t = items.get(indices[i]);
            accumulator = reducer.combine(accumulator, t);
        }

        return accumulator;
    }

    /**
     * Sorts a copied list of the live items, so the backing list of this stream is not reordered.
     */
    public Stream<T> sorted(Comparator<T> comparator) {
        List<T> sorted = this.collect(Collectors.<T>toList());
        Collections.sort(sorted, comparator);
        return Stream.of(sorted);
    }
}
