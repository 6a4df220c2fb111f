package com.ellaza.search.core.util;

import java.math.BigInteger;

/**
 * 组合按下标字典序编号：{0,1,2}, {0,1,3}, ... 第index个组合可直接算出，不必逐个枚举
 */
public class LexicographicCombinationAlgorithm implements CombinationAlgorithm {

    /**
     * Counts are BigIntegers, so any array size is supported.
     */
    public int getMaxSupportedSize() {
        return Integer.MAX_VALUE;
    }

    public BigInteger getCombinationCount(int setSize, int subsetSize) {
        if (subsetSize < 0 || subsetSize > setSize) {
            return BigInteger.ZERO;
        }
        BigInteger count = BigInteger.ONE;
        for (int i = 0; i < subsetSize; i++) {
            count = count.multiply(BigInteger.valueOf(setSize - i)).divide(BigInteger.valueOf(i + 1));
        }
        return count;
    }

    /**
     * Writes the index-th combination of outputHolder.length items of set into outputHolder.
     */
    public void fetchCombination(Object[] set, Object[] outputHolder, BigInteger index) {
        int n = set.length;
        int k = outputHolder.length;
        int next = 0;
        for (int i = 0; i < k; i++) {
            // Skip whole blocks of combinations that start with a smaller element.
            BigInteger block = getCombinationCount(n - next - 1, k - i - 1);
            while (index.compareTo(block) >= 0) {
                index = index.subtract(block);
                next++;
                block = getCombinationCount(n - next - 1, k - i - 1);
            }
            outputHolder[i] = set[next];
            next++;
        }
    }
}
