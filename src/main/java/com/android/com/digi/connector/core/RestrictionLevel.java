/*
 * Defines three shared restriction levels, each pairing an integer code with a text description,
 * and a static table that maps a code back to its instance. The constants are declared before the
 * table, so they already exist when the static block fills it.
 */
package com.android.com.digi.connector.core;

import java.util.Hashtable;

public class RestrictionLevel {

    public static RestrictionLevel UNRESTRICTED = new RestrictionLevel(0, "All traffic will be accepted by the server");
    public static RestrictionLevel RESTRICTED = new RestrictionLevel(1, "Almost all traffic will be rejected by the server");
    public static RestrictionLevel UNTRUSTED = new RestrictionLevel(2, "Most traffic will be rejected by the server");

    private int level;
    private String description;

    private static Hashtable lookupTable = new Hashtable();

    static {
        // Keys are boxed codes, so get can find each constant from a plain int.
        lookupTable.put(new Integer(UNRESTRICTED.getLevel()), UNRESTRICTED);
        lookupTable.put(new Integer(RESTRICTED.getLevel()), RESTRICTED);
        lookupTable.put(new Integer(UNTRUSTED.getLevel()), UNTRUSTED);
    }

    /**
     * Instances made through this package-private constructor elsewhere are not added to the
     * lookup table.
     */
    RestrictionLevel(int level, String description) {
        this.level = level;
        this.description = description;
    }

    public int getLevel() {
        return this.level;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns null for any code not put in the table above, such as 3. A code of 1 returns the
     * RESTRICTED instance itself.
     */
    public static RestrictionLevel get(int level) {
        return (RestrictionLevel)lookupTable.get(new Integer(level));
    }

}
