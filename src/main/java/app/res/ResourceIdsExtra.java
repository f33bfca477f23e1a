/*
 * Two blank final ints set in a static block, so never inlined.
 */
package app.res;

public abstract class ResourceIdsExtra {
    public static final int resIdExtraA;
    public static final int resIdExtraB;

    static {
        resIdExtraA = 2132213761;
        resIdExtraB = 2132213771;
    }
}
