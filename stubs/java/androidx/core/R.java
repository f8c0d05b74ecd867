package androidx.core;

/** Stand-in for the R class that an app build generates for this AAR: the view tag ids its classes use (res/values/grobot_ids.xml). */
public final class R {
    public static final class id {
        public static int accessibility_action_clickable_span = com.tencent.grobot.R.id.accessibility_action_clickable_span;
        public static int accessibility_custom_action_0 = com.tencent.grobot.R.id.accessibility_custom_action_0;
        public static int accessibility_custom_action_1 = com.tencent.grobot.R.id.accessibility_custom_action_1;
        public static int accessibility_custom_action_10 = com.tencent.grobot.R.id.accessibility_custom_action_10;
        public static int accessibility_custom_action_11 = com.tencent.grobot.R.id.accessibility_custom_action_11;
        public static int accessibility_custom_action_12 = com.tencent.grobot.R.id.accessibility_custom_action_12;
        public static int accessibility_custom_action_13 = com.tencent.grobot.R.id.accessibility_custom_action_13;
        public static int accessibility_custom_action_14 = com.tencent.grobot.R.id.accessibility_custom_action_14;
        public static int accessibility_custom_action_15 = com.tencent.grobot.R.id.accessibility_custom_action_15;
        public static int accessibility_custom_action_16 = com.tencent.grobot.R.id.accessibility_custom_action_16;
        public static int accessibility_custom_action_17 = com.tencent.grobot.R.id.accessibility_custom_action_17;
        public static int accessibility_custom_action_18 = com.tencent.grobot.R.id.accessibility_custom_action_18;
        public static int accessibility_custom_action_19 = com.tencent.grobot.R.id.accessibility_custom_action_19;
        public static int accessibility_custom_action_2 = com.tencent.grobot.R.id.accessibility_custom_action_2;
        public static int accessibility_custom_action_20 = com.tencent.grobot.R.id.accessibility_custom_action_20;
        public static int accessibility_custom_action_21 = com.tencent.grobot.R.id.accessibility_custom_action_21;
        public static int accessibility_custom_action_22 = com.tencent.grobot.R.id.accessibility_custom_action_22;
        public static int accessibility_custom_action_23 = com.tencent.grobot.R.id.accessibility_custom_action_23;
        public static int accessibility_custom_action_24 = com.tencent.grobot.R.id.accessibility_custom_action_24;
        public static int accessibility_custom_action_25 = com.tencent.grobot.R.id.accessibility_custom_action_25;
        public static int accessibility_custom_action_26 = com.tencent.grobot.R.id.accessibility_custom_action_26;
        public static int accessibility_custom_action_27 = com.tencent.grobot.R.id.accessibility_custom_action_27;
        public static int accessibility_custom_action_28 = com.tencent.grobot.R.id.accessibility_custom_action_28;
        public static int accessibility_custom_action_29 = com.tencent.grobot.R.id.accessibility_custom_action_29;
        public static int accessibility_custom_action_3 = com.tencent.grobot.R.id.accessibility_custom_action_3;
        public static int accessibility_custom_action_30 = com.tencent.grobot.R.id.accessibility_custom_action_30;
        public static int accessibility_custom_action_31 = com.tencent.grobot.R.id.accessibility_custom_action_31;
        public static int accessibility_custom_action_4 = com.tencent.grobot.R.id.accessibility_custom_action_4;
        public static int accessibility_custom_action_5 = com.tencent.grobot.R.id.accessibility_custom_action_5;
        public static int accessibility_custom_action_6 = com.tencent.grobot.R.id.accessibility_custom_action_6;
        public static int accessibility_custom_action_7 = com.tencent.grobot.R.id.accessibility_custom_action_7;
        public static int accessibility_custom_action_8 = com.tencent.grobot.R.id.accessibility_custom_action_8;
        public static int accessibility_custom_action_9 = com.tencent.grobot.R.id.accessibility_custom_action_9;
        public static int tag_accessibility_actions = com.tencent.grobot.R.id.tag_accessibility_actions;
        public static int tag_accessibility_clickable_spans = com.tencent.grobot.R.id.tag_accessibility_clickable_spans;
        public static int tag_accessibility_heading = com.tencent.grobot.R.id.tag_accessibility_heading;
        public static int tag_accessibility_pane_title = com.tencent.grobot.R.id.tag_accessibility_pane_title;
        public static int tag_on_apply_window_listener = com.tencent.grobot.R.id.tag_on_apply_window_listener;
        public static int tag_on_receive_content_listener = com.tencent.grobot.R.id.tag_on_receive_content_listener;
        public static int tag_on_receive_content_mime_types = com.tencent.grobot.R.id.tag_on_receive_content_mime_types;
        public static int tag_screen_reader_focusable = com.tencent.grobot.R.id.tag_screen_reader_focusable;
        public static int tag_state_description = com.tencent.grobot.R.id.tag_state_description;
        public static int tag_transition_group = com.tencent.grobot.R.id.tag_transition_group;
        public static int tag_unhandled_key_event_manager = com.tencent.grobot.R.id.tag_unhandled_key_event_manager;
        public static int tag_unhandled_key_listeners = com.tencent.grobot.R.id.tag_unhandled_key_listeners;
        public static int tag_window_insets_animation_callback = com.tencent.grobot.R.id.tag_window_insets_animation_callback;
    }
}
