package com.selretro.library;

/** Wrapper class for R class. Use this class to access all the IDs declared
 * in the project resources. */
public final class R {

    public static final class attr {
        public static final int drawSelectorOnTop = 0x7f010085;
        public static final int numColumns = 0x7f010086;
    }
    public static final class styleable {
        public static final int[] StaggeredGridView = {
            0x7f010085, 0x7f010086
        };
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_numColumns = 1;
    }
}
