package com.ellaza.search.core.util;

import java.math.BigInteger;

/**
 * Fetches arbitrary elements from all possible permutations of lengths 0 through n - inclusive.
 */
public interface PermutationAlgorithm {

    /**
     * Upper bound on n for getPermutationCount and fetchPermutation; an implementation need not
     * handle arrays longer than this value.
     */
    int getMaxSupportedSize();

    /**
     * Returns the total number of permutations for the specified parameters.
     * <p>
     * n must be less than or equal to MAX_SUPPORTED_SIZE.
     * @see #getMaxSupportedSize()
     */
    BigInteger getPermutationCount(int n);

    /**
     * <p>
     * n must be less than or equal to MAX_SUPPORTED_SIZE.
     * @see #getMaxSupportedSize()
     */
    void fetchPermutation(Object[] srcResults, BigInteger ithPermutation);

}
