/*
 * Builds a lookup table from each RoundingMode to a small case number, indexed by the constant's
 * ordinal. Each assignment sits in its own try block that catches NoSuchFieldError. If a constant
 * cannot be resolved at run time, its slot stays 0 and the remaining slots are still filled.
 */
package app.util;

import java.math.RoundingMode;

public class RoundingModeSwitchMap {

    /**
     * Sized to the number of RoundingMode constants, so every ordinal is a valid index. The eight
     * assignments below number all eight constants from 1 to 8; for example, the slot at
     * HALF_UP.ordinal() holds 7.
     */
    public static final int[] caseByRoundingMode = new int[RoundingMode.values().length];

    static {
        try {
            caseByRoundingMode[RoundingMode.UNNECESSARY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.FLOOR.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.UP.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.CEILING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.HALF_DOWN.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.HALF_UP.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
            ;
        }

        try {
            caseByRoundingMode[RoundingMode.HALF_EVEN.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
            ;
        }

    }
}
