package androidx.activity;

/** Stand-in for the R class that an app build generates for this AAR: the view tag ids its classes use (res/values/grobot_ids.xml). */
public final class R {
    public static final class id {
        public static int report_drawn = com.tencent.grobot.R.id.report_drawn;
        public static int view_tree_on_back_pressed_dispatcher_owner = com.tencent.grobot.R.id.view_tree_on_back_pressed_dispatcher_owner;
    }
}
