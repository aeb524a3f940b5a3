/*
 * Converts 1-based format codes into 0-based indexes for AdRequest.getUrl.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class IndexMapper {
    public static final int[] VALUES = {1, 2, 3, 4, 5, 6};

    // Turns a 1-based constant into a 0-based index
    public static int decrement(int index) {
        // Zero throws a NullPointerException; any other value returns one less, e.g. 3 becomes 2.
        if (index != 0) {
            return index - 1;
        }
        throw null;
    }

}
