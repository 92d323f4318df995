/*
 * Checks CompareTwoString.compare's result order with its two length bounds: a content mismatch
 * comes before length, too long before too short, and PASS only on a match within bounds.
 */
package com.priremex.applock.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompareTwoStringTest {

    @Test
    public void mismatchComesBeforeLengthAndTooLongBeforeTooShort() {
        assertEquals(CompareTwoString.DIFF, CompareTwoString.compare("ab", "abc", 6, 16));
        // Length 8 is under 10 and over 5 at once, and MORE wins.
        assertEquals(CompareTwoString.MORE, CompareTwoString.compare("abcdefgh", "abcdefgh", 10, 5));
        assertEquals(CompareTwoString.MORE, CompareTwoString.compare("abcdefgh", "abcdefgh", 4, 7));
        assertEquals(CompareTwoString.SHORT, CompareTwoString.compare("abcde", "abcde", 6, 16));
        assertEquals(CompareTwoString.PASS, CompareTwoString.compare("abcdef", "abcdef", 6, 6));
    }
}
