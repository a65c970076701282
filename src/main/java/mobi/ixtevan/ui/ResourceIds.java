/*
 * Holds int view id constants in a nested Id class. Two of them, feature_fonts and
 * feature_multilanguage, are taken from R.id; the rest are integer literals. FFEditText and
 * FFTextView pass feature_multilanguage and feature_fonts to Features.getFeature to find the
 * locale and font features they apply.
 */
package mobi.ixtevan.ui;

/**
 * Only static constants live here, so nothing needs an instance.
 */
public final class ResourceIds {
	/**
	 * The nesting makes call sites read ResourceIds.Id.name, the same way they would read
	 * R.id.name.
	 */
	public static final class Id {
		/**
		 * A literal id. It is a compile-time constant, so Java copies its value into each class
		 * that uses it.
		 */
		public final static int alertTitle = 0x7f080029;
		
		
		/**
		 * Taken from R.id, so it follows the generated id. The views treat a null lookup result
		 * for it as "no font feature".
		 */
		public static final int feature_fonts = R.id.feature_fonts;

		/**
		 * A literal id. A lookup keyed by it matches only a registration that uses this same int
		 * value.
		 */
		public static final int feature_push = 0x7f080083;

		/**
		 * Also taken from R.id. The views cast the result of this lookup and call isRtl on it
		 * without checking, so this feature must be registered whenever they are inflated outside
		 * the layout editor.
		 */
		public static final int feature_multilanguage = R.id.feature_multilanguage;

		/**
		 * A literal feature id, set by hand rather than taken from R.id.
		 */
		public static final int feature_imageloading = 0x7f08007e;

		/**
		 * Literal id; it and feature_overlay_retry are declared together and have adjacent values.
		 */
		public static final int feature_overlay_loader = 0x7f080081;
		public static final int feature_overlay_retry = 0x7f080082;

		/**
		 * A literal feature id; like the others here, it must match the id its feature is
		 * registered under.
		 */
		public static final int feature_custom_alert_dialog = 0x7f080079;

		/**
		 * A literal feature id; nothing in this document looks it up.
		 */
		public static final int feature_errorreporting = 0x7f08007a;

		/**
		 * A literal feature id, not tied to the R class.
		 */
		public static final int feature_security = 0x7f080085;

		/**
		 * A literal feature id, fixed at compile time like the rest.
		 */
		public static final int feature_googleanalytics = 0x7f08007d;

		/**
		 * From here on, every constant is a plain literal. As static final ints, they are inlined
		 * into callers, so a changed value reaches other classes only after those classes are
		 * recompiled.
		 */
		public final static int action0 = 0x7f08000a;
		public final static int action_bar = 0x7f08000b;
		public final static int action_bar_activity_content = 0x7f08000c;
		public final static int action_bar_container = 0x7f08000d;
		public final static int action_bar_root = 0x7f08000e;
		public final static int action_bar_spinner = 0x7f08000f;
		public final static int action_bar_subtitle = 0x7f080010;
		public final static int action_bar_title = 0x7f080011;
		public final static int action_container = 0x7f080012;
		public final static int action_context_bar = 0x7f080013;
		public final static int action_divider = 0x7f080014;
		public final static int action_image = 0x7f080015;
		public final static int action_menu_divider = 0x7f080016;
		public final static int action_menu_presenter = 0x7f080017;
		public final static int action_mode_bar = 0x7f080018;
		public final static int action_mode_bar_stub = 0x7f080019;
		public final static int action_mode_close_button = 0x7f08001a;
		public final static int action_text = 0x7f08001b;
		public final static int actions = 0x7f08001c;
		public final static int activity_chooser_view_content = 0x7f08001f;
		public final static int add = 0x7f080025;
		public final static int adjust_height = 0x7f080027;
		public final static int adjust_width = 0x7f080028;
		/**
		 * The alert_dialog_ constants form one name group with distinct values.
		 */
		public final static int alert_dialog_message = 0x7f08002a;
		public final static int alert_dialog_negative = 0x7f08002b;
		public final static int alert_dialog_negative_txt = 0x7f08002c;
		public final static int alert_dialog_neutral = 0x7f08002d;
		public final static int alert_dialog_neutral_txt = 0x7f08002e;
		public final static int alert_dialog_positive = 0x7f08002f;
		public final static int alert_dialog_positive_txt = 0x7f080030;
		public final static int alert_dialog_title = 0x7f080031;
		public final static int always = 0x7f080032;
		public final static int auto = 0x7f080037;
		public final static int beginning = 0x7f08003c;
		public final static int bottom = 0x7f08003f;
		public final static int buttonPanel = 0x7f080046;
		public final static int buttonretry = 0x7f080047;
		public final static int cancel_action = 0x7f08004a;
		public final static int checkbox = 0x7f08004c;
		public final static int chronometer = 0x7f08004d;
		public final static int collapseActionView = 0x7f080051;
		public final static int container = 0x7f080057;
		public final static int contentPanel = 0x7f080058;
		public final static int custom = 0x7f080063;
		public final static int customPanel = 0x7f080064;
		public final static int dark = 0x7f080065;
		public final static int decor_content_parent = 0x7f080067;
		public final static int default_activity_button = 0x7f080068;
		public final static int disableHome = 0x7f080069;
		public final static int edit_query = 0x7f08006a;
		public final static int end = 0x7f08006d;
		public final static int end_padder = 0x7f08006e;
		public final static int expand_activities_button = 0x7f080071;
		public final static int expanded_menu = 0x7f080073;
		public final static int home = 0x7f080090;
		public final static int homeAsUp = 0x7f080091;
		public final static int icon = 0x7f080092;
		public final static int icon_group = 0x7f080093;
		public final static int icon_only = 0x7f080094;
		public final static int ifRoom = 0x7f080095;
		public final static int image = 0x7f080096;
		public final static int info = 0x7f080098;
		public final static int light = 0x7f0800a9;
		public final static int line1 = 0x7f0800aa;
		public final static int line3 = 0x7f0800ab;
		public final static int listMode = 0x7f0800b3;
		public final static int list_item = 0x7f0800b4;
		public final static int media_actions = 0x7f0800bf;
		public final static int middle = 0x7f0800c2;
		public final static int multiply = 0x7f0800c4;
		public final static int never = 0x7f0800c5;
		public final static int none = 0x7f0800c8;
		public final static int normal = 0x7f0800c9;
		public final static int notification_background = 0x7f0800ca;
		public final static int notification_main_column = 0x7f0800cb;
		public final static int notification_main_column_container = 0x7f0800cc;
		public final static int parentPanel = 0x7f0800d6;
		public final static int progressBar1 = 0x7f0800dc;
		public final static int progress_circular = 0x7f0800dd;
		public final static int progress_horizontal = 0x7f0800de;
		public final static int radio = 0x7f0800e7;
		public final static int right_icon = 0x7f0800f0;
		public final static int right_side = 0x7f0800f1;
		public final static int screen = 0x7f0800f3;
		public final static int scrollIndicatorDown = 0x7f0800f4;
		public final static int scrollIndicatorUp = 0x7f0800f5;
		public final static int scrollView = 0x7f0800f6;
		/**
		 * The search_ constants form another name group, also literal.
		 */
		public final static int search_badge = 0x7f0800f7;
		public final static int search_bar = 0x7f0800f8;
		public final static int search_button = 0x7f0800f9;
		public final static int search_close_btn = 0x7f0800fa;
		public final static int search_edit_frame = 0x7f0800fb;
		public final static int search_go_btn = 0x7f0800fd;
		public final static int search_mag_icon = 0x7f0800ff;
		public final static int search_plate = 0x7f080100;
		public final static int search_src_text = 0x7f080101;
		public final static int search_voice_btn = 0x7f080102;
		public final static int section_label = 0x7f080103;
		public final static int select_dialog_listview = 0x7f080105;
		public final static int shortcut = 0x7f08010f;
		public final static int showCustom = 0x7f080110;
		public final static int showHome = 0x7f080111;
		public final static int showTitle = 0x7f080112;
		public final static int spacer = 0x7f080116;
		public final static int split_action_bar = 0x7f080117;
		public final static int src_atop = 0x7f080118;
		public final static int src_in = 0x7f080119;
		public final static int src_over = 0x7f08011a;
		public final static int standard = 0x7f08011b;
		public final static int start = 0x7f08011c;
		public final static int status_bar_latest_event_content = 0x7f08011d;
		public final static int submenuarrow = 0x7f08011e;
		public final static int submit_area = 0x7f080120;
		public final static int tabMode = 0x7f080124;
		public final static int text = 0x7f08012b;
		public final static int text2 = 0x7f08012c;
		public final static int textSpacerNoButtons = 0x7f08012d;
		public final static int textSpacerNoTitle = 0x7f08012e;
		public final static int textView1 = 0x7f08012f;
		public final static int time = 0x7f080130;
		public final static int title = 0x7f080131;
		public final static int titleDividerNoCustom = 0x7f080132;
		public final static int title_template = 0x7f080133;
		public final static int top = 0x7f080134;
		public final static int topPanel = 0x7f080135;
		public final static int up = 0x7f08013e;
		public final static int useLogo = 0x7f08014d;
		public final static int wide = 0x7f08015a;
		public final static int withText = 0x7f08015b;
		/**
		 * Last constant in Id; adding one means adding a field here with a value no other field
		 * uses.
		 */
		public final static int wrap_content = 0x7f08015c;
	}

}
