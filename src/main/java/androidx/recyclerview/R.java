package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int fastScrollEnabled = 0x7f04022c;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f04022d;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f04022e;
        public static final int fastScrollVerticalThumbDrawable = 0x7f04022f;
        public static final int fastScrollVerticalTrackDrawable = 0x7f040230;
        public static final int layoutManager = 0x7f0402d5;
        public static final int recyclerViewStyle = 0x7f040409;
        public static final int reverseLayout = 0x7f040411;
        public static final int spanCount = 0x7f04045c;
        public static final int stackFromEnd = 0x7f04046e;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int fastscroll_default_thickness = 0x7f0700c4;
        public static final int fastscroll_margin = 0x7f0700c5;
        public static final int fastscroll_minimum_range = 0x7f0700c6;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700ce;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700cf;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700d0;
    }

    public static final class id {

        private id() {
        }

        public static final int item_touch_helper_previous_elevation = 0x7f0a0184;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] RecyclerView = {0x010100c4, 0x010100eb, 0x010100f1, 0x7f04022c, 0x7f04022d, 0x7f04022e, 0x7f04022f, 0x7f040230, 0x7f0402d5, 0x7f040411, 0x7f04045c, 0x7f04046e};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
