package com.ca.apm.version;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents APM versions and provides simple cross version capable way to perform operations on them.
 * <p>
 * The main purpose this class is to make some simple operations on versions in
 * cross version capable way, meaning even older 10.3 or new 10.5 APM versions can be correctly handled.
 * <p>
 * Here are some example versions:
 * <ul>
 * <li>10.3.0.1
 * <li>10.3.0.1.1
 * <li>10.3.1
 * <li>10.5
 * </ul>
 * At the same time we would like to use the same logic for checks independent on concrete version of APM
 * (older or newer), therefore this class:
 * <ul>
 * <li>Can normalize versions to the same level, i.e. all versions follow {@code major:minor:nano:pico} pattern
 * <li>Allows to make simple increments
 * <li>Allows simple selection of a version from a sorted list of versions et.c.
 * </ul>
 * The maximum precision supported by this class is 4.
 */
public class ApmVersion implements Comparable<ApmVersion> {

    /**
     * Only the start is anchored and parse uses find(), so text after the last matched segment is
     * ignored: "10.3.0.1.1" yields 10.3.0.1. Each segment takes at most four digits, and "10."
     * matches with no minor.
     */
    private final static String VERSION_REGEXP = "^(?<major>[0-9]{1,4})(\\.(?<minor>[0-9]{1,4}))?(\\.(?<nano>[0-9]{1,4}))?(\\.(?<pico>[0-9]{1,4})?)?";

    private final static String MAJOR = "major";
    private final static String MINOR = "minor";
    private final static String NANO = "nano";
    private final static String PICO = "pico";

    static final Pattern VERSION_PATTERN = Pattern.compile(VERSION_REGEXP);

    private final List<Integer> versions;
    private final String text;

    /**
     * The list is copied, and text is computed once, because no method mutates versions
     * afterwards. The list must hold at least one element, since stringify reads index 0.
     */
    private ApmVersion(@NotNull final List<Integer> versions) {
        this.versions = new ArrayList<>(versions);
        this.text = stringify();
    }

    /**
     * Parses the provided string into the {@link ApmVersion} object.
     * <p>
     * The provided {@code version} string can have variable length format.
     *
     * @param version text version to be parsed
     * @return the new version object
     */
    @NotNull
    public static ApmVersion parse(final String version) {
        Matcher matcher = VERSION_PATTERN.matcher(version);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Specified version does not have expected format: " + version);
        }

        if (StringUtils.isBlank(matcher.group(MAJOR))) {
            throw new IllegalArgumentException("Missing base version");
        }

        // Segments are appended in order, so a present nano always follows a present minor and the
        // list stays contiguous.
        List<Integer> versions = new ArrayList<>(4);
        versions.add(Integer.parseInt(matcher.group(MAJOR)));
        if (StringUtils.isNotBlank(matcher.group(MINOR))) {
            versions.add(Integer.parseInt(matcher.group(MINOR)));
        }
        if (StringUtils.isNotBlank(matcher.group(NANO))) {
            versions.add(Integer.parseInt(matcher.group(NANO)));
        }
        if (StringUtils.isNotBlank(matcher.group(PICO))) {
            versions.add(Integer.parseInt(matcher.group(PICO)));
        }

        return new ApmVersion(versions);
    }

    /**
     * Convenience version of {@link #parse(String)} method, which takes the
     * {@code precision} parameter, which applies {@link #toPrecision(int)} to the resulting object.
     *
     * @param version   text version to be parsed
     * @param precision desired precision of the resulting object
     * @return the object with proper precision
     */
    @NotNull
    public static ApmVersion parse(final String version, final int precision) {
        return parse(version).toPrecision(precision);
    }

    /**
     * Parses the version string and returns full format version.
     *
     * @param version text version to be parsed
     * @return full version object
     */
    @NotNull
    public static ApmVersion full(final String version) {
        return full(parse(version));
    }

    /**
     * Converts parsed version to full format version.
     *
     * @param parsed parsed object of some version
     * @return full version object
     */
    @NotNull
    public static ApmVersion full(final ApmVersion parsed) {
        return parsed.toPrecision(4);
    }

    /**
     * Returns a shortened version, cut off before the first version element set to zero.
     * <p> I.E. "12.3.0.0" will be returned as "12.3"
     *
     * @param parsed a parsed version Object
     * @return a shortened version, keeping only the elements before the first zero
     */
    @NotNull
    public static ApmVersion shortest(final ApmVersion parsed) {
        List<Integer> shortest = new ArrayList<>(4);
        for (int i = 0; i != parsed.versions.size(); i++) {
            Integer el = parsed.versions.get(i);
            if (el.equals(0)) {
                // A leading zero still yields the single segment 0, so the result is never empty,
                // as stringify requires. 12.0.5 becomes 12, and 0.3 becomes 0.
                if (shortest.isEmpty()) {
                    shortest.add(0);
                }
                return new ApmVersion(shortest);
            }
            shortest.add(el);
        }

        return new ApmVersion(shortest);
    }

    /**
     * Returns a String representing this version object
     *
     * @return a <code>String</code> representing the provided <code>ApmVersion</code>
     */
    @NotNull
    private String stringify() {
        StringBuilder sb = new StringBuilder(versions.size());
        sb.append(versions.get(0));
        for (int i = 1; i < versions.size(); i++) {
            sb.append(".");
            sb.append(versions.get(i));
        }

        return sb.toString();
    }

    /**
     * Adjusts version to desired length by cutting it or padding it with 0 elements.
     * <p>
     * The maximum possible precision is 4, which represents {@code major:minor:nano:pico} format.
     *
     * @param precision desired precision for the resulting object, must be greater than 0
     * @return new version object
     * @see #withPrecision(int)
     */
    @NotNull
    public ApmVersion toPrecision(final int precision) {
        if (precision <= 0) {
            throw new IllegalArgumentException("Precision must be greater than 0");
        }

        List<Integer> versions = new ArrayList<>(precision);
        int minimum = Math.min(this.versions.size(), precision);
        versions.addAll(this.versions.subList(0, minimum));

        for (int i = this.versions.size(); i < precision; i++) {
            versions.add(i, 0);
        }

        return new ApmVersion(versions);
    }

    /**
     * Adjust version length by cutting it or adding 0 elements.
     * <p>
     * The result version will have exactly the precision set.
     * E.G. converting 9.3 to 9.3.0.0 or 9.4.3.2 to 9.4.3
     * <p>
     * The maximum possible precision is 4, which represents {@code major:minor:nano:pico} format.
     *
     * @param precision desired exact precision of the resulting object, must be greater than 0
     * @return new version object
     * @see #toPrecision(int)
     */
    @NotNull
    public ApmVersion withPrecision(final int precision) {
        ApmVersion newVersion = toPrecision(precision);
        if (newVersion.getPrecision() < precision) {
            List<Integer> versions = new ArrayList<>(newVersion.versions);
            int fromPositionDiff = precision - newVersion.getPrecision() - 1;
            for (int i = fromPositionDiff; i < precision; i++) {
                versions.add(i, 0);
            }
            newVersion = new ApmVersion(versions);
        }
        return newVersion;
    }

    /**
     * Increments the lowest possible version digit.
     * <p>
     * The result have same precision as the original one, E.G. calling {@code inc()} on
     * versions 9.4.3 will result in 9.4.4 and on 9.3.0 will result in 9.3.1.
     *
     * @return new object with incremented version value
     */
    @NotNull
    public ApmVersion inc() {
        List<Integer> versions = new ArrayList<>(this.versions);
        // Only the last segment changes, with no carry into the previous one: 9.4.9 becomes
        // 9.4.10.
        versions.set(versions.size() - 1, versions.get(versions.size() - 1) + 1);
        return new ApmVersion(versions);
    }

    /**
     * Converts to a number normalized to {@code major:minor:nano:pico} format, each segment taking four digits.
     * E.g.
     * 10.2.1 = 10000200010000
     *
     * @return {@code long} value of formatted number
     */
    public long toDigit() {
        long digit = 0;
        // Segment i is weighted by 10000^(3-i), and missing segments add zero. For 10.2.1 that is
        // 10*10^12 + 2*10^8 + 1*10^4 = 10000200010000. Segments beyond the fourth are not counted.
        for (int i = 0, j = 3; j >= 0; ++i, --j) {
            int versionSegment = 0;
            if (versions.size() > i) {
                versionSegment = versions.get(i);
            }
            digit += (long) (Math.pow(10000, j) * versionSegment);
        }
        return digit;
    }

    /**
     * Finds first lowest version (floor) in the provided set of versions relatively (includes self). First lowest version is the highest version
     * in the set which is lower or equal to this version.
     *
     * @param availableVersions is an ordered list of versions, preferably also using {@link ApmVersion} class
     * @return first lowest value according to self version
     */
    @Nullable
    public ApmVersion floor(final SortedSet<ApmVersion> availableVersions) {
        // SortedSet.first() throws NoSuchElementException on an empty set. A version below the
        // smallest entry gives null.
        if (this.compareTo(availableVersions.first()) < 0) {
            return null;
        }

        ApmVersion lowestVersion = availableVersions.first();
        // Iteration follows the set's own ordering, and the last entry not above this version
        // wins. For {10.3, 10.4, 10.5} and 10.4.1 the result is 10.4.
        for (ApmVersion v : availableVersions) {
            if (this.compareTo(v) < 0) {
                return lowestVersion;
            } else {
                lowestVersion = v;
            }
        }
        return lowestVersion;
    }

    /**
     * Removes the pico version for the 4-digit versions. I.E. {@code 12.4.0.1} converted to {@code 12.4.0.0}.
     * This is helpful if comparison is needed for lower version segments only. I.E. comparing versions from 12.4.0.X for any X.
     *
     * @return A new Version Object without pico value.
     */
    @NotNull
    public ApmVersion noPico() {
        List<Integer> modifiedVersion = new ArrayList<>(this.versions);
        // Versions with fewer than four segments are returned unchanged.
        if (modifiedVersion.size() == 4) {
            modifiedVersion.set(3, 0);
        }
        return new ApmVersion(modifiedVersion);
    }

    /**
     * Retrieves the precision for the given APM
     *
     * @return Precision, i.e. number of version digits
     */
    public int getPrecision() {
        return versions.size();
    }

    /**
     * Retrieves a single digit of the APM version based on its position in the {@code precision} position
     * <p>Example: For the version 10.4.1.3, calling {@code getPrecisionDigit(2)} will return 4:
     * <p>10.(4)1.3
     *
     * @param precision Position in the version digit to retrieve
     * @return Digit at the given {@code precision} place.
     */
    public int getPrecisionDigit(final int precision) {
        checkPrecision(precision);
        // Positions are 1-based. A position within 1-4 but beyond this version's length throws
        // IndexOutOfBoundsException from List.get.
        return versions.get(precision - 1);
    }

    private void checkPrecision(final int precision) {
        if (precision < 1 || precision > 4) {
            throw new IllegalArgumentException("Precision must be within range 1-4");
        }
    }

    /**
     * Returns a new version object with the value placed in digit with position {@code precision}
     *
     * @param precision the position in the version sequence to be edited
     * @param value     the value to be set in position precision
     * @return A new Version object with the {@code value} located in {@code precision} digit
     */
    @NotNull
    public ApmVersion withVersionDigit(final int precision, final int value) {
        checkPrecision(precision);
        List<Integer> versions = new ArrayList<>(this.versions);
        // The position must already exist; the list is not extended, so setting position 4 on 10.5
        // throws IndexOutOfBoundsException.
        versions.set(precision - 1, value);
        return new ApmVersion(versions);
    }

    /**
     * This method supports lower root versions used in previous release versions of APM, such as
     * using 10.2.1.3 instead of 2010.2.1.3, where version root is normalized to the first two digits (e.g. 10XX or 11XX or 20XX).
     *
     * @return normalized version, 2k patched if the root number was above 1999
     */
    public ApmVersion normalize2kVersion() {
        int majorVersion = getPrecisionDigit(1);
        // 2010 becomes 10, and majors below 2000 such as 10 stay as they are.
        return withVersionDigit(1, majorVersion % 2000);

    }

    /**
     * Checks whether this version greater than or equal the specified version.
     * This method relies on {@link #compareTo(ApmVersion)}
     *
     * @param other other version
     * @return {@code true} if this version is equal or higher than other version
     */
    public boolean isHigherOrEqual(final ApmVersion other) {
        if (compareTo(other) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether this version greater than the specified version.
     * This method relies on {@link #compareTo(ApmVersion)}
     *
     * @param other other version
     * @return {@code true} if this version is greater than other version
     */
    public boolean isHigher(final ApmVersion other) {
        if (compareTo(other) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether this version is equal to the specified version.
     * This method relies on {@link #compareTo(ApmVersion)}
     *
     * @param other other version
     * @return {@code true} if this version is equal to other version
     */
    public boolean isEqual(final ApmVersion other) {
        if (compareTo(other) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(@NotNull final ApmVersion o) {
        int otherVersionLength = o.versions.size();
        int thisVersionLength = versions.size();
        int lastComparison = 0;
        for (int i = 0; i < Math.max(thisVersionLength, otherVersionLength); i++) { //the other version precision can be more then the root version
            // The check runs before the next pair is read, so the first differing segment decides
            // the result.
            if (lastComparison != 0) {
                return lastComparison;
            }
            Integer oVersion = i + 1 > otherVersionLength ? 0 : o.versions.get(i); //the other version precision can be more then the root version
            Integer tVersion = i + 1 > thisVersionLength ? 0 : versions.get(i);//the other version precision can be more then the root version
            lastComparison = tVersion.compareTo(oVersion);
        }

        return lastComparison;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApmVersion that = (ApmVersion) o;
        // Precision is part of equality: 10.5 and 10.5.0 are not equal here.
        return Objects.equals(this.versions, that.versions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.versions);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
