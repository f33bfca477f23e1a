// Stand-in for the xtooltip library's close policy (ProGuard name c_2, as DescriptionFragment
// calls it): the one policy here closes the tooltip on any touch.
package it.sephiroth.android.library.xtooltip;

public class c_2 {
    /** The companion that hands out policies. */
    public static final a_2 i = new a_2();

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
