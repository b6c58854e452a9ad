/*
 * Integer range tests and alignment helpers. alignUp and alignDown build on positiveMod, and
 * ceilDivide and floorDivide divide the aligned value, so rounding lands on the correct side for
 * negative numbers too.
 */
package app.core3;

public class AlignMath {

    public static boolean contains(int start, int end, int subStart, int subEnd) {
        return start <= subStart && subEnd <= end;
    }

    public static boolean overlaps(int start, int end, int otherStart, int otherEnd) {
        return otherEnd >= start && end >= otherStart;
    }

    /**
     * Gives a remainder in 0..octum-1 for a positive octum even when number is negative, e.g. -7
     * mod 4 = 1; a zero divisor yields 0.
     */
    public static int positiveMod(int number, int octum) {
        if (octum == 0) {
            return 0;
        }
        else {
            return ((number % octum) + octum) % octum;
        }
    }

    public static int alignUp(int number, int factor) {
        int mod = AlignMath.positiveMod(number, factor);

        return mod != 0 ? number - mod + factor : number;
    }

    public static int alignDown(int number, int factor) {
        int mod = AlignMath.positiveMod(number, factor);

        return number - mod;
    }

    /**
     * For -7 and 4, alignUp gives -4, so the result is -1; floorDivide instead aligns down to -8
     * and gives -2.
     */
    public static int ceilDivide(int divident, int factor) {
        return alignUp(divident, factor) / factor;
    }

    public static int floorDivide(int divident, int factor) {
        return alignDown(divident, factor) / factor;
    }

}
