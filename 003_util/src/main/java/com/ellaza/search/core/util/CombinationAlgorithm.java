package com.ellaza.search.core.util;

import java.math.BigInteger;

/**
 * Fetches arbitrary elements from all possible combinations of lengths 0 through n - inclusive.
 */
public interface CombinationAlgorithm {

    /**
     * Upper bound on the set size n for getCombinationCount and fetchCombination; larger sets fall
     * outside the contract of both.
     */
    int getMaxSupportedSize();

    /**
     * Returns the total number of combinations for the specified parameters.
     * <p>
     * n must be less than or equal to MAX_SUPPORTED_SIZE.
     * @see #getMaxSupportedSize()
     */
    BigInteger getCombinationCount(int setSize, int subsetSize);

    /**
     * <p>
     * n must be less than or equal to MAX_SUPPORTED_SIZE.
     * @see #getMaxSupportedSize()
     */
    void fetchCombination(Object[] set, Object[] outputHolder, BigInteger index);

}
