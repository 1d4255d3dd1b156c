/*
 * Every argument is parsed before anything prints, so one text that ApmVersion.parse rejects
 * throws IllegalArgumentException out of main with no output. The sort then uses ApmVersion's
 * natural order, under which 10.5 and 10.5.0 compare equal.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ca.apm.version.ApmVersion;

/**
 * Parses the version texts given on the command line, sorts them and prints a few derived forms of each.
 */
public class Example {

    public static void main(final String[] args) {
        List<ApmVersion> versions = new ArrayList<>();
        for (String arg : args) {
            versions.add(ApmVersion.parse(arg));
        }
        // Collections.sort is stable, so equal-ordering versions keep their argument order.
        Collections.sort(versions);
        for (ApmVersion version : versions) {
            System.out.println(version + ": full " + ApmVersion.full(version)
                    + ", shortest " + ApmVersion.shortest(version)
                    + ", next " + version.inc()
                    + ", 2k " + version.normalize2kVersion()
                    + ", digit " + version.toDigit());
        }
    }
}
