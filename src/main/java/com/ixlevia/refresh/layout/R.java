package com.ixlevia.refresh.layout;

public final class R {

	public static final class attr {
        public static final int ci_animator = 0x7F040059;
        public static final int ci_animator_reverse = 0x7F04005A;
        public static final int ci_drawable = 0x7F04005B;
        public static final int ci_drawable_unselected = 0x7F04005C;
        public static final int ci_gravity = 0x7F04005D;
        public static final int ci_height = 0x7F04005E;
        public static final int ci_margin = 0x7F04005F;
        public static final int ci_orientation = 0x7F040060;
        public static final int ci_width = 0x7F040061;
        public static final int drag_edge = 0x7F040098;
        public static final int fastScrollEnabled = 0x7F0400B0;
        public static final int fastScrollHorizontalThumbDrawable = 0x7F0400B1;
        public static final int fastScrollHorizontalTrackDrawable = 0x7F0400B2;
        public static final int fastScrollVerticalThumbDrawable = 0x7F0400B3;
        public static final int fastScrollVerticalTrackDrawable = 0x7F0400B4;
        public static final int font = 0x7F0400B5;
        public static final int fontProviderAuthority = 0x7F0400B7;
        public static final int fontProviderCerts = 0x7F0400B8;
        public static final int fontProviderFetchStrategy = 0x7F0400B9;
        public static final int fontProviderFetchTimeout = 0x7F0400BA;
        public static final int fontProviderPackage = 0x7F0400BB;
        public static final int fontProviderQuery = 0x7F0400BC;
        public static final int fontStyle = 0x7F0400BD;
        public static final int fontWeight = 0x7F0400BE;
        public static final int horizontalSwipeOffset = 0x7F0400CF;
        public static final int layoutManager = 0x7F0400E5;
        public static final int mlpb_arrow_height = 0x7F04013C;
        public static final int mlpb_arrow_width = 0x7F04013D;
        public static final int mlpb_background_color = 0x7F04013E;
        public static final int mlpb_enable_circle_background = 0x7F04013F;
        public static final int mlpb_inner_radius = 0x7F040140;
        public static final int mlpb_max = 0x7F040141;
        public static final int mlpb_progress = 0x7F040142;
        public static final int mlpb_progress_color = 0x7F040143;
        public static final int mlpb_progress_stoke_width = 0x7F040144;
        public static final int mlpb_progress_text_color = 0x7F040145;
        public static final int mlpb_progress_text_size = 0x7F040146;
        public static final int mlpb_progress_text_visibility = 0x7F040147;
        public static final int mlpb_show_arrow = 0x7F040148;
        public static final int overlay = 0x7F04014F;
        public static final int progress_arrow_height = 0x7F040166;
        public static final int progress_arrow_width = 0x7F040167;
        public static final int progress_backgroud_color = 0x7F040168;
        public static final int progress_colors = 0x7F040169;
        public static final int progress_max_value = 0x7F04016A;
        public static final int progress_show_arrow = 0x7F04016B;
        public static final int progress_show_circle_backgroud = 0x7F04016C;
        public static final int progress_size_type = 0x7F04016D;
        public static final int progress_stoke_width = 0x7F04016E;
        public static final int progress_text_color = 0x7F04016F;
        public static final int progress_text_size = 0x7F040170;
        public static final int progress_text_visibility = 0x7F040171;
        public static final int progress_value = 0x7F040172;
        public static final int pullload = 0x7F04017F;
        public static final int pushload = 0x7F040180;
        public static final int reverseLayout = 0x7F040189;
        public static final int show_mode = 0x7F0401B2;
        public static final int spanCount = 0x7F0401B4;
        public static final int stackFromEnd = 0x7F0401BF;
        public static final int verticalSwipeOffset = 0x7F040214;
        public static final int wave_color = 0x7F040219;
        public static final int wave_height_type = 0x7F04021A;
        public static final int wave_show = 0x7F04021B;
    }
    public static final class color {
        public static final int material_blue = 0x7F06006B;
        public static final int material_green = 0x7F060071;
        public static final int material_red = 0x7F060079;
        public static final int material_yellow = 0x7F06007A;
        public static final int notification_action_color_filter = 0x7F06007B;
        public static final int notification_icon_bg_color = 0x7F06007C;
        public static final int notification_material_background_media_default_color = 0x7F06007D;
        public static final int primary_text_default_material_dark = 0x7F060085;
        public static final int ripple_material_light = 0x7F06008C;
        public static final int secondary_text_default_material_dark = 0x7F06008D;
        public static final int secondary_text_default_material_light = 0x7F06008E;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7F070052;
        public static final int compat_button_inset_vertical_material = 0x7F070053;
        public static final int compat_button_padding_horizontal_material = 0x7F070054;
        public static final int compat_button_padding_vertical_material = 0x7F070055;
        public static final int compat_control_corner_material = 0x7F070056;
        public static final int fastscroll_default_thickness = 0x7F07007F;
        public static final int fastscroll_margin = 0x7F070080;
        public static final int fastscroll_minimum_range = 0x7F070081;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F0700A6;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F0700A7;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7F0700A8;
        public static final int notification_action_icon_size = 0x7F0700B8;
        public static final int notification_action_text_size = 0x7F0700B9;
        public static final int notification_big_circle_margin = 0x7F0700BA;
        public static final int notification_content_margin_start = 0x7F0700BB;
        public static final int notification_large_icon_height = 0x7F0700BC;
        public static final int notification_large_icon_width = 0x7F0700BD;
        public static final int notification_main_column_padding_top = 0x7F0700BE;
        public static final int notification_media_narrow_margin = 0x7F0700BF;
        public static final int notification_right_icon_size = 0x7F0700C0;
        public static final int notification_right_side_padding_top = 0x7F0700C1;
        public static final int notification_small_icon_background_padding = 0x7F0700C2;
        public static final int notification_small_icon_size_as_large = 0x7F0700C3;
        public static final int notification_subtext_size = 0x7F0700C4;
        public static final int notification_top_pad = 0x7F0700C5;
        public static final int notification_top_pad_large_text = 0x7F0700C6;
    }
    public static final class drawable {
        public static final int notification_action_background = 0x7F08016C;
        public static final int notification_bg = 0x7F08016D;
        public static final int notification_bg_low = 0x7F08016E;
        public static final int notification_bg_low_normal = 0x7F08016F;
        public static final int notification_bg_low_pressed = 0x7F080170;
        public static final int notification_bg_normal = 0x7F080171;
        public static final int notification_bg_normal_pressed = 0x7F080172;
        public static final int notification_icon_background = 0x7F080173;
        public static final int notification_template_icon_bg = 0x7F080174;
        public static final int notification_template_icon_low_bg = 0x7F080175;
        public static final int notification_tile_bg = 0x7F080176;
        public static final int notify_panel_notification_icon_bg = 0x7F080177;
        public static final int white_radius = 0x7F0801FF;
    }
    public static final class id {
        public static final int action0 = 0x7F09000F;
        public static final int action_container = 0x7F090017;
        public static final int action_divider = 0x7F090019;
        public static final int action_image = 0x7F09001A;
        public static final int action_text = 0x7F090020;
        public static final int actions = 0x7F090021;
        public static final int async = 0x7F0900A5;
        public static final int big = 0x7F0900AA;
        public static final int blocking = 0x7F0900AB;
        public static final int bottom = 0x7F0900AC;
        public static final int cancel_action = 0x7F0900AE;
        public static final int chronometer = 0x7F0900BB;
        public static final int end_padder = 0x7F0900EC;
        public static final int forever = 0x7F0900F7;
        public static final int higher = 0x7F0901B5;
        public static final int horizontal = 0x7F0901B8;
        public static final int icon = 0x7F0901B9;
        public static final int icon_group = 0x7F0901BA;
        public static final int info = 0x7F0901BE;
        public static final int invisible = 0x7F0901BF;
        public static final int italic = 0x7F0901C0;
        public static final int item_touch_helper_previous_elevation = 0x7F0901C1;
        public static final int lay_down = 0x7F0901C3;
        public static final int left = 0x7F0901E2;
        public static final int line1 = 0x7F0901E4;
        public static final int line3 = 0x7F0901E5;
        public static final int media_actions = 0x7F0901EE;
        public static final int normal = 0x7F09020E;
        public static final int notification_background = 0x7F09020F;
        public static final int notification_main_column = 0x7F090210;
        public static final int notification_main_column_container = 0x7F090211;
        public static final int pull_out = 0x7F09022D;
        public static final int right = 0x7F090234;
        public static final int right_icon = 0x7F090235;
        public static final int right_side = 0x7F090236;
        public static final int status_bar_latest_event_content = 0x7F090268;
        public static final int text = 0x7F090277;
        public static final int text2 = 0x7F090278;
        public static final int time = 0x7F09027F;
        public static final int title = 0x7F090280;
        public static final int top = 0x7F090285;
        public static final int vertical = 0x7F090297;
        public static final int visible = 0x7F0902A4;
    }
    public static final class styleable {
        public static final int[] CircleIndicator = {
            0x7F040059, 0x7F04005A, 0x7F04005B, 0x7F04005C, 0x7F04005D,
            0x7F04005E, 0x7F04005F, 0x7F040060, 0x7F040061
        };
        public static final int CircleIndicator_ci_animator = 0;
        public static final int CircleIndicator_ci_animator_reverse = 1;
        public static final int CircleIndicator_ci_drawable = 2;
        public static final int CircleIndicator_ci_drawable_unselected = 3;
        public static final int CircleIndicator_ci_gravity = 4;
        public static final int CircleIndicator_ci_height = 5;
        public static final int CircleIndicator_ci_margin = 6;
        public static final int CircleIndicator_ci_orientation = 7;
        public static final int CircleIndicator_ci_width = 8;
        public static final int[] CircleProgressBar = {
            0x7F04013C, 0x7F04013D, 0x7F04013E, 0x7F04013F, 0x7F040140,
            0x7F040141, 0x7F040142, 0x7F040143, 0x7F040144, 0x7F040145,
            0x7F040146, 0x7F040147, 0x7F040148
        };
        public static final int CircleProgressBar_mlpb_arrow_height = 0;
        public static final int CircleProgressBar_mlpb_arrow_width = 1;
        public static final int CircleProgressBar_mlpb_background_color = 2;
        public static final int CircleProgressBar_mlpb_enable_circle_background = 3;
        public static final int CircleProgressBar_mlpb_inner_radius = 4;
        public static final int CircleProgressBar_mlpb_max = 5;
        public static final int CircleProgressBar_mlpb_progress = 6;
        public static final int CircleProgressBar_mlpb_progress_color = 7;
        public static final int CircleProgressBar_mlpb_progress_stoke_width = 8;
        public static final int CircleProgressBar_mlpb_progress_text_color = 9;
        public static final int CircleProgressBar_mlpb_progress_text_size = 10;
        public static final int CircleProgressBar_mlpb_progress_text_visibility = 11;
        public static final int CircleProgressBar_mlpb_show_arrow = 12;
        public static final int[] FontFamily = {
            0x7F0400B7, 0x7F0400B8, 0x7F0400B9, 0x7F0400BA, 0x7F0400BB,
            0x7F0400BC
        };
        public static final int FontFamilyFont_font = 0;
        public static final int[] FontFamilyFont = {
            0x7F0400B5, 0x7F0400BD, 0x7F0400BE
        };
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] MaterialRefreshLayout = {
            0x7F04014F, 0x7F040166, 0x7F040167, 0x7F040168, 0x7F040169,
            0x7F04016A, 0x7F04016B, 0x7F04016C, 0x7F04016D, 0x7F04016E,
            0x7F04016F, 0x7F040170, 0x7F040171, 0x7F040172, 0x7F04017F,
            0x7F040180, 0x7F040219, 0x7F04021A, 0x7F04021B
        };
        public static final int MaterialRefreshLayout_overlay = 0;
        public static final int MaterialRefreshLayout_progress_arrow_height = 1;
        public static final int MaterialRefreshLayout_progress_arrow_width = 2;
        public static final int MaterialRefreshLayout_progress_backgroud_color = 3;
        public static final int MaterialRefreshLayout_progress_colors = 4;
        public static final int MaterialRefreshLayout_progress_max_value = 5;
        public static final int MaterialRefreshLayout_progress_show_arrow = 6;
        public static final int MaterialRefreshLayout_progress_show_circle_backgroud = 7;
        public static final int MaterialRefreshLayout_progress_size_type = 8;
        public static final int MaterialRefreshLayout_progress_stoke_width = 9;
        public static final int MaterialRefreshLayout_progress_text_color = 10;
        public static final int MaterialRefreshLayout_progress_text_size = 11;
        public static final int MaterialRefreshLayout_progress_text_visibility = 12;
        public static final int MaterialRefreshLayout_progress_value = 13;
        public static final int MaterialRefreshLayout_pullload = 14;
        public static final int MaterialRefreshLayout_pushload = 15;
        public static final int MaterialRefreshLayout_wave_color = 16;
        public static final int MaterialRefreshLayout_wave_height_type = 17;
        public static final int MaterialRefreshLayout_wave_show = 18;
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7F0400B0, 0x7F0400B1, 0x7F0400B2,
            0x7F0400B3, 0x7F0400B4, 0x7F0400E5, 0x7F040189, 0x7F0401B4,
            0x7F0401BF
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] SwipeLayout = {
            0x7F040098, 0x7F0400CF, 0x7F0401B2, 0x7F040214
        };
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_horizontalSwipeOffset = 1;
        public static final int SwipeLayout_show_mode = 2;
        public static final int SwipeLayout_verticalSwipeOffset = 3;
    }

    public static final class array {
        public static final int material_colors = 0x7F030002;
    }

    public static final class layout {
        public static final int notification_action = 0x7F0B00AC;
        public static final int notification_action_tombstone = 0x7F0B00AD;
        public static final int notification_media_action = 0x7F0B00AE;
        public static final int notification_media_cancel_action = 0x7F0B00AF;
        public static final int notification_template_big_media = 0x7F0B00B0;
        public static final int notification_template_big_media_custom = 0x7F0B00B1;
        public static final int notification_template_big_media_narrow = 0x7F0B00B2;
        public static final int notification_template_big_media_narrow_custom = 0x7F0B00B3;
        public static final int notification_template_custom_big = 0x7F0B00B4;
        public static final int notification_template_icon_group = 0x7F0B00B5;
        public static final int notification_template_lines_media = 0x7F0B00B6;
        public static final int notification_template_media = 0x7F0B00B7;
        public static final int notification_template_media_custom = 0x7F0B00B8;
        public static final int notification_template_part_chronometer = 0x7F0B00B9;
        public static final int notification_template_part_time = 0x7F0B00BA;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7F050000;
    }

    public static final class animator {
        public static final int scale_with_alpha = 0x7F020001;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7F0A0004;
        public static final int status_bar_notification_info_maxnum = 0x7F0A000A;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7F0F0133;
    }

    public static final class style {
        public static final int Widget_Compat_NotificationActionContainer = 0x7F100199;
        public static final int Widget_Compat_NotificationActionText = 0x7F10019A;
        public static final int TextAppearance_Compat_Notification = 0x7F100118;
        public static final int TextAppearance_Compat_Notification_Info = 0x7F100119;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7F10011A;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7F10011B;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7F10011C;
        public static final int TextAppearance_Compat_Notification_Media = 0x7F10011D;
        public static final int TextAppearance_Compat_Notification_Time = 0x7F10011E;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7F10011F;
        public static final int TextAppearance_Compat_Notification_Title = 0x7F100120;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7F100121;
    }
}
