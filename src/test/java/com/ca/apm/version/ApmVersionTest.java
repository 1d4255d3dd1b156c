/*
 * JUnit 5 tests pin down ApmVersion's parsing, padding and cutting to a precision, one-based
 * segment access, increment, numeric encoding, floor lookup and ordering. Ordering ignores
 * trailing zero segments, while equality also compares precision. The last test reads the built
 * bundle manifest from disk.
 */
package com.ca.apm.version;

import static com.ca.apm.version.ApmVersion.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

class ApmVersionTest {

    @Test
    void parseKeepsAtMostFourSegmentsAndRefusesOtherText() {
        // A five-segment text loses its fifth segment, and a text with no numeric segments throws
        // with the input echoed in the message.
        assertEquals("10.3.0.1", parse("10.3.0.1.1").toString());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> parse("abc"));
        assertEquals("Specified version does not have expected format: abc", e.getMessage());
    }

    @Test
    void parseToPrecisionPadsAndRefusesPrecisionBelowOne() {
        // Parsing to precision 3 pads 10.5 with one zero segment; precisions 0 and -1 are refused.
        assertEquals("10.5.0", parse("10.5", 3).toString());
        assertThrows(IllegalArgumentException.class, () -> parse("10.5", 0));
        assertThrows(IllegalArgumentException.class, () -> parse("10.5").toPrecision(-1));
    }

    @Test
    void fullPadsToFourSegments() {
        assertEquals("10.5.0.0", ApmVersion.full("10.5").toString());
    }

    @Test
    void shortestCutsBeforeTheFirstZero() {
        // Segments are kept up to the first zero one, so 12.0.5 becomes 12 because the zero second
        // segment also drops the 5; a leading zero is kept, giving 0.
        assertEquals("12.3", ApmVersion.shortest(parse("12.3.0.0")).toString());
        assertEquals("12", ApmVersion.shortest(parse("12.0.5")).toString());
        assertEquals("0", ApmVersion.shortest(parse("0.3")).toString());
    }

    @Test
    void precisionPadsOrCuts() {
        assertEquals("9.3.0.0", parse("9.3").toPrecision(4).toString());
        assertEquals("9.4.3", parse("9.4.3.2").withPrecision(3).toString());
    }

    @Test
    void incStepsTheLastSegmentWithoutCarry() {
        // Only the last segment grows, so 9.4.9 gives 9.4.10, not 9.5.0.
        assertEquals("9.4.10", parse("9.4.9").inc().toString());
    }

    @Test
    void toDigitGivesFourDigitsASegment() {
        // Four decimal digits per segment over four segments: 10, 0002, 0001 and 0000 join to
        // 10000200010000.
        assertEquals(10000200010000L, parse("10.2.1").toDigit());
    }

    @Test
    void floorFindsTheHighestEntryNotAbove() {
        TreeSet<ApmVersion> set = new TreeSet<>(List.of(parse("10.3"), parse("10.4"), parse("10.5")));
        // An exact match counts, and null comes back when every entry is higher.
        assertEquals(parse("10.4"), parse("10.4.1").floor(set));
        assertEquals(parse("10.4"), parse("10.4").floor(set));
        assertNull(parse("10.2").floor(set));
    }

    @Test
    void noPicoZeroesTheFourthSegment() {
        assertEquals("12.4.0.0", parse("12.4.0.1").noPico().toString());
    }

    @Test
    void segmentsAreReadByOneBasedPosition() {
        ApmVersion version = parse("10.4.1.3");
        assertEquals(4, version.getPrecision());
        assertEquals(4, version.getPrecisionDigit(2));
        assertThrows(IllegalArgumentException.class, () -> version.getPrecisionDigit(5));
        assertThrows(IllegalArgumentException.class, () -> version.withVersionDigit(0, 1));
    }

    @Test
    void withVersionDigitSetsOneSegment() {
        assertEquals("10.4.7.3", parse("10.4.1.3").withVersionDigit(3, 7).toString());
    }

    @Test
    void normalize2kVersionMapsOnly2kMajors() {
        // The 2010 major drops its 2000 offset to give 10, while 10.2 is returned unchanged.
        assertEquals("10.2.1.3", parse("2010.2.1.3").normalize2kVersion().toString());
        assertEquals("10.2", parse("10.2").normalize2kVersion().toString());
    }

    @Test
    void compareIgnoresPrecisionAndTheFirstDifferingSegmentDecides() {
        // Missing segments count as zeros, so 10.5.1 beats 10.5 on its third segment, 1 against an
        // implied 0.
        assertEquals(0, parse("10.5").compareTo(parse("10.5.0")));
        assertTrue(parse("10.5").isEqual(parse("10.5.0")));
        assertTrue(parse("10.5.1").isHigher(parse("10.4.9")));
        assertTrue(parse("10.5.1").isHigher(parse("10.5")));
        assertFalse(parse("10.5").isHigher(parse("10.5.0")));
        assertFalse(parse("10.4.9").isHigherOrEqual(parse("10.5.1")));
        assertTrue(parse("10.5").isHigherOrEqual(parse("10.5.0")));
    }

    @Test
    void equalityIncludesPrecision() {
        assertEquals(parse("10.5"), parse("10.5"));
        assertEquals(parse("10.5").hashCode(), parse("10.5").hashCode());
        // Precision takes part here although compareTo returns 0, so a TreeSet holds these two as
        // one entry and a HashSet as two.
        assertNotEquals(parse("10.5"), parse("10.5.0"));
        assertEquals("10.5", parse("10.5").toString());
    }

    @Test
    void bundleExportsThePackageAtItsVersion() throws IOException {
        // The path is relative to the working directory, so the test needs the module root and a
        // finished build.
        try (InputStream in = Files.newInputStream(Path.of("target/classes/META-INF/MANIFEST.MF"))) {
            String exports = new Manifest(in).getMainAttributes().getValue("Export-Package");
            assertEquals("com.ca.apm.version;version=\"1.0.0\"", exports);
        }
    }
}
