/*
 * Enumerates every k-element combination of a list lazily, in lexicographic order of the items'
 * indexes. The count C(n, k) is computed once at construction. An iterator keeps only a BigInteger
 * position, and each next() asks the shared algorithm to compute the combination at that position
 * directly into a fresh array, so no earlier combination is kept.
 */
package com.ellaza.search.core.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 从列表中取k个元素的全部组合，按下标的字典序逐个给出
 */
public class Combination<T> implements Iterable<List<T>> {
    /**
     * LexicographicCombinationAlgorithm has no fields, so one instance can serve every
     * Combination.
     */
    private static final CombinationAlgorithm ALGORITHM = new LexicographicCombinationAlgorithm();

    private final Object[] items;
    private final int k;
    private final BigInteger count;

    private Combination(List<T> items, int k) {
        // toArray gives a new array, so iteration reads the items as they were at construction.
        this.items = items.toArray();
        this.k = k;
        // Zero when k is negative or larger than n, which leaves the iterator empty; for k = 0 it
        // is 1, giving one empty list. Example: 4 items, k = 2 gives 6.
        this.count = ALGORITHM.getCombinationCount(this.items.length, k);
    }

    public static <T> Combination<T> of(List<T> items, int k) {
        return new Combination<T>(items, k);
    }

    /**
     * C(n, k)
     */
    public BigInteger getCombinationCount() {
        return count;
    }

    public Iterator<List<T>> iterator() {
        return new Iterator<List<T>>() {
            // Each iterator has its own position, so several iterations over one Combination can
            // run independently.
            private BigInteger index = BigInteger.ZERO;

            public boolean hasNext() {
                return index.compareTo(count) < 0;
            }

            @SuppressWarnings("unchecked")
            public List<T> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // A new holder on each call, so the returned lists share no storage; Arrays.asList
                // gives a fixed-size list.
                Object[] holder = new Object[k];
                ALGORITHM.fetchCombination(items, holder, index);
                // With items a, b, c, d and k = 2, index 0 gives [a, b] and index 5 gives [c, d]:
                // 5 skips the 3 pairs starting with a and the 2 starting with b.
                index = index.add(BigInteger.ONE);
                return (List<T>) Arrays.asList(holder);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
