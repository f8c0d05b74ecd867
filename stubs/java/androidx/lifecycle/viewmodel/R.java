package androidx.lifecycle.viewmodel;

/** Stand-in for the R class that an app build generates for this AAR: the view tag ids its classes use (res/values/grobot_ids.xml). */
public final class R {
    public static final class id {
        public static int view_tree_view_model_store_owner = com.tencent.grobot.R.id.view_tree_view_model_store_owner;
    }
}
