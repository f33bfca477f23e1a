// Stand-in for the xtooltip library's close policy (the library is not available here): the one
// policy DescriptionFragment asks for closes the tooltip on any touch.
package it.sephiroth.android.library.xtooltip;

public class ClosePolicy {
    /** The companion that hands out policies. */
    public static final Companion Companion = new Companion();

    public static class Companion {
        public ClosePolicy getTOUCH_ANYWHERE_CONSUME() {
            return new ClosePolicy();
        }
    }
}
