package androidx.fragment;

/** Stand-in for the R class that an app build generates for this AAR: the view tag ids its classes use (res/values/grobot_ids.xml). */
public final class R {
    public static final class id {
        public static int fragment_container_view_tag = com.tencent.grobot.R.id.fragment_container_view_tag;
        public static int special_effects_controller_view_tag = com.tencent.grobot.R.id.special_effects_controller_view_tag;
        public static int visible_removing_fragment_view_tag = com.tencent.grobot.R.id.visible_removing_fragment_view_tag;
    }
}
