package dk.norvovia.vireader;

public final class R {
    public static final class array {
        public static final int imageValues=0x7f050004;
        public static final int listColorNames=0x7f050002;
        public static final int listColorValues=0x7f050003;
        public static final int pref_fonts=0x7f050000;
        public static final int pref_fonts_values=0x7f050001;
    }
    public static final class attr {
        public static final int entryImages=0x7f010001;
        public static final int min=0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int bar_length=0x7f060009;
        public static final int bar_pointer_halo_radius=0x7f06000b;
        public static final int bar_pointer_radius=0x7f06000a;
        public static final int bar_thickness=0x7f060008;
        public static final int color_center_halo_radius=0x7f060004;
        public static final int color_center_radius=0x7f060005;
        public static final int color_pointer_halo_radius=0x7f060006;
        public static final int color_pointer_radius=0x7f060007;
        public static final int color_wheel_radius=0x7f060002;
        public static final int color_wheel_thickness=0x7f060003;
    }
    public static final class drawable {
        public static final int blackwhitenew=0x7f020000;
        public static final int bluewhitenew=0x7f020001;
        public static final int gradient_bg=0x7f020002;
        public static final int gradient_bg_hover=0x7f020003;
        public static final int greenvioletnew=0x7f020004;
        public static final int ic_action_back=0x7f020005;
        public static final int ic_action_back_color=0x7f020006;
        public static final int ic_action_bookmark=0x7f020007;
        public static final int ic_action_brightness_medium=0x7f020008;
        public static final int ic_action_contents=0x7f020009;
        public static final int ic_action_edit=0x7f02000a;
        public static final int ic_action_horizontal=0x7f02000b;
        public static final int ic_action_line_height=0x7f02000c;
        public static final int ic_action_list=0x7f02000d;
        public static final int ic_action_settings=0x7f02000e;
        public static final int ic_action_text_color=0x7f02000f;
        public static final int ic_action_text_edit=0x7f020010;
        public static final int ic_action_text_font=0x7f020011;
        public static final int ic_action_vertical=0x7f020012;
        public static final int ic_book_read=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int ic_reading_mode=0x7f020015;
        public static final int image_bg=0x7f020016;
        public static final int list_selector=0x7f020017;
        public static final int orangebluenew=0x7f020018;
        public static final int orangeturkishnew=0x7f020019;
        public static final int whiteblacknew=0x7f02001a;
        public static final int yellowvioletnew=0x7f02001b;
    }
    public static final class id {
        public static final int action_add_bookmark=0x7f0b001c;
        public static final int action_back_color=0x7f0b0021;
        public static final int action_brightness=0x7f0b001f;
        public static final int action_contents=0x7f0b001d;
        public static final int action_line_height=0x7f0b0023;
        public static final int action_preset_colors=0x7f0b0020;
        public static final int action_reading_mode=0x7f0b001e;
        public static final int action_settings=0x7f0b001b;
        public static final int action_text_color=0x7f0b0022;
        public static final int action_text_edit=0x7f0b0024;
        public static final int action_text_font=0x7f0b0025;
        public static final int author=0x7f0b000f;
        public static final int back_to_main=0x7f0b0026;
        public static final int check=0x7f0b0011;
        public static final int color_picker_view=0x7f0b0002;
        public static final int container=0x7f0b0000;
        public static final int font=0x7f0b000b;
        public static final int font_check=0x7f0b000c;
        public static final int font_list=0x7f0b001a;
        public static final int hex_val=0x7f0b0004;
        public static final int image=0x7f0b0010;
        public static final int line_height_picker=0x7f0b0008;
        public static final int list_image=0x7f0b000d;
        public static final int new_color_panel=0x7f0b0006;
        public static final int number_picker=0x7f0b0013;
        public static final int old_color_panel=0x7f0b0005;
        public static final int pager=0x7f0b0007;
        public static final int sb_brightbar=0x7f0b0001;
        public static final int seekBarContrast=0x7f0b0019;
        public static final int seekBarPrefBarContainer=0x7f0b0017;
        public static final int seekBarPrefSeekBar=0x7f0b0018;
        public static final int seekBarPrefUnitsLeft=0x7f0b0016;
        public static final int seekBarPrefUnitsRight=0x7f0b0014;
        public static final int seekBarPrefValue=0x7f0b0015;
        public static final int text_dialog_message=0x7f0b0012;
        public static final int text_hex_wrapper=0x7f0b0003;
        public static final int title=0x7f0b000e;
        public static final int webView1=0x7f0b000a;
        public static final int webViewLayout=0x7f0b0009;
    }
    public static final class integer {
        public static final int COLOR_BLACK=0x7f070000;
        public static final int COLOR_WHITE=0x7f070001;
    }
    public static final class layout {
        public static final int activity_brightness=0x7f030000;
        public static final int activity_color=0x7f030001;
        public static final int activity_color_list=0x7f030002;
        public static final int activity_content_bookmarks=0x7f030003;
        public static final int activity_font=0x7f030004;
        public static final int activity_line_height=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_read=0x7f030007;
        public static final int fontitem=0x7f030008;
        public static final int fragment_bookmarks=0x7f030009;
        public static final int fragment_table_of_content=0x7f03000a;
        public static final int list_row=0x7f03000b;
        public static final int listitem=0x7f03000c;
        public static final int number_picker=0x7f03000d;
        public static final int seek_bar_preference=0x7f03000e;
    }
    public static final class menu {
        public static final int brightness=0x7f0a0000;
        public static final int color_list=0x7f0a0001;
        public static final int content_bookmarks=0x7f0a0002;
        public static final int font=0x7f0a0003;
        public static final int line_height=0x7f0a0004;
        public static final int main=0x7f0a0005;
        public static final int read=0x7f0a0006;
        public static final int readifroom=0x7f0a0007;
        public static final int readlarge=0x7f0a0008;
        public static final int settings=0x7f0a0009;
        public static final int table_of_content=0x7f0a000a;
    }
    public static final class string {
        public static final int acc=0x7f08001d;
        public static final int acc_settings=0x7f080035;
        public static final int action_back=0x7f080004;
        public static final int action_bookmark=0x7f080005;
        public static final int action_contents=0x7f080002;
        public static final int action_contents_bookmark=0x7f080001;
        public static final int action_reading_mode=0x7f080003;
        public static final int action_settings=0x7f080006;
        public static final int app_name=0x7f080000;
        public static final int book1=0x7f080019;
        public static final int book2=0x7f08001a;
        public static final int button_back_color=0x7f080017;
        public static final int button_font_color=0x7f080018;
        public static final int color1_summary=0x7f08002a;
        public static final int color1_title=0x7f080029;
        public static final int color2_summary=0x7f08002c;
        public static final int color2_title=0x7f08002b;
        public static final int dialog_color_picker=0x7f080021;
        public static final int hello_world=0x7f08001e;
        public static final int horizontal=0x7f08000a;
        public static final int pref_category_brightness=0x7f080027;
        public static final int pref_category_color=0x7f080028;
        public static final int pref_category_font=0x7f080026;
        public static final int pref_category_help=0x7f080033;
        public static final int pref_colorSchemes=0x7f080025;
        public static final int pref_font=0x7f080024;
        public static final int pref_guide=0x7f080034;
        public static final int pref_header_general=0x7f080023;
        public static final int press_color_to_apply=0x7f080022;
        public static final int reading_mode=0x7f080008;
        public static final int sampleauthor=0x7f08001b;
        public static final int sampletitle=0x7f08001c;
        public static final int settings_background_color=0x7f080015;
        public static final int settings_color_themes=0x7f080016;
        public static final int settings_contrast=0x7f08002d;
        public static final int settings_font=0x7f080012;
        public static final int settings_font_color=0x7f080014;
        public static final int settings_font_size=0x7f08002e;
        public static final int settings_font_size_description=0x7f08002f;
        public static final int settings_line_height=0x7f080013;
        public static final int string_reading_mode=0x7f080007;
        public static final int title_activity_brightness=0x7f080030;
        public static final int title_activity_color=0x7f080020;
        public static final int title_activity_color_list=0x7f080031;
        public static final int title_activity_content_bookmarks=0x7f08000e;
        public static final int title_activity_font=0x7f08001f;
        public static final int title_activity_line_height=0x7f080032;
        public static final int title_activity_read=0x7f08000c;
        public static final int title_activity_reading_mode=0x7f08000d;
        public static final int title_activity_settings=0x7f080011;
        public static final int title_activity_table_of_content=0x7f08000b;
        public static final int title_section1=0x7f08000f;
        public static final int title_section2=0x7f080010;
        public static final int vertical=0x7f080009;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f090000;

        public static final int AppTheme=0x7f090001;

        public static final int Theme_BrightDialog=0x7f090002;


        public static final int Theme_ColorDialog=0x7f090003;


        public static final int Theme_NumberDialog=0x7f090004;

    }
    public static final class styleable {
        public static final int[] ImageListPreference={
            0x7f010001
        };
        public static final int ImageListPreference_entryImages=0;
        public static final int[] NumberPickerDialogPreference={
            0x01010136, 0x7f010000
        };
        public static final int NumberPickerDialogPreference_android_max=0;
        public static final int NumberPickerDialogPreference_min=1;
    }
    public static final class xml {
        public static final int pref_general=0x7f040000;
        public static final int pref_headers=0x7f040001;
    }
}
