/*
 * Collects Android resource ids under two nested holders: string ids in StringIds and view ids in
 * ViewIds. Each field is set from the same-named entry of the R class in this package when its
 * holder class is first loaded. BaseActivity, for one, passes ViewIds.feature_multilanguage to
 * Features.getFeature instead of reading R directly. Apart from that one-time copying, nothing
 * here runs, and the two holders share no state.
 */
package mobi.ixtevan.framework;

/**
 * The name matches android.content.res.Resources, so a file that imports this class, as
 * BaseActivity does, must fully qualify the platform type to use it. Activity.getResources() still
 * returns the platform type, not this one.
 */
public final class Resources {

	/**
	 * String resource ids, each copied from R.string.
	 */
	public final static class StringIds {

		
		/**
		 * Each field names its R entry directly, so renaming or deleting a string resource makes
		 * its line fail to compile. Adding a resource adds no field here, so a new string needs a
		 * line of its own.
		 */
		public static final int error_connection = R.string.error_connection;
		
		/**
		 * This pair sits ahead of the alphabetical run that starts at abc_. Placement has no
		 * effect on values, which come only from R.string.
		 */
		public static final int error_connection_message = R.string.error_connection_message;
		
		
		/**
		 * The abc_ ids below are strings of the AppCompat library, which BaseActivity's
		 * AppCompatActivity base depends on. They are copied the same way as the app's own
		 * strings, keeping the exact resource name as the field name.
		 */
		public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;

		public final static int abc_action_bar_home_description_format = R.string.abc_action_bar_home_description_format;

		public final static int abc_action_bar_home_subtitle_description_format = R.string.abc_action_bar_home_subtitle_description_format;

		public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;

		public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;

		public final static int abc_action_mode_done = R.string.abc_action_mode_done;

		public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;

		public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;

		public final static int abc_capital_off = R.string.abc_capital_off;

		public final static int abc_capital_on = R.string.abc_capital_on;

		public final static int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;

		public final static int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;

		public final static int abc_font_family_button_material = R.string.abc_font_family_button_material;

		public final static int abc_font_family_caption_material = R.string.abc_font_family_caption_material;

		public final static int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;

		public final static int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;

		public final static int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;

		public final static int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;

		public final static int abc_font_family_headline_material = R.string.abc_font_family_headline_material;

		public final static int abc_font_family_menu_material = R.string.abc_font_family_menu_material;

		public final static int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;

		public final static int abc_font_family_title_material = R.string.abc_font_family_title_material;

		public final static int abc_search_hint = R.string.abc_search_hint;

		public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;

		public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;

		public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;

		public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;

		public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

		public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;

		public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;

		public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

		/**
		 * The common_google_play_services_ run holds Google Play services library strings.
		 * BaseActivity checks Play services through ApiRequestTask.ensurePlayServices when
		 * tracking is enabled.
		 */
		public final static int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;

		public final static int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;

		public final static int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;

		public final static int common_google_play_services_install_button = R.string.common_google_play_services_install_button;

		public final static int common_google_play_services_install_text = R.string.common_google_play_services_install_text;

		public final static int common_google_play_services_install_title = R.string.common_google_play_services_install_title;

		public final static int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;

		public final static int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;

		public final static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;

		public final static int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;

		public final static int common_google_play_services_update_button = R.string.common_google_play_services_update_button;

		public final static int common_google_play_services_update_text = R.string.common_google_play_services_update_text;

		public final static int common_google_play_services_update_title = R.string.common_google_play_services_update_title;

		public final static int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;

		public final static int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;

		public final static int common_open_on_phone = R.string.common_open_on_phone;

		public final static int common_signin_button_text = R.string.common_signin_button_text;

		public final static int common_signin_button_text_long = R.string.common_signin_button_text_long;

		public final static int error = R.string.error;

		public final static int errorreporting_message = R.string.errorreporting_message;

		public final static int errorreporting_title = R.string.errorreporting_title;

		/**
		 * Firebase Cloud Messaging string. It is copied like the others, so it resolves only if
		 * that library's resources are merged into R.
		 */
		public final static int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;

		public final static int loading = R.string.loading;

		public final static int loading_message = R.string.loading_message;

		public final static int notifications = R.string.notifications;

		public final static int ok = R.string.ok;

		public final static int search_menu_title = R.string.search_menu_title;

		public final static int server_error = R.string.server_error;

		public final static int server_error_message = R.string.server_error_message;
		
		/**
		 * Last string id. Like every field in StringIds it is final, so the value read when the
		 * holder initializes never changes afterwards.
		 */
		public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

	}

	/**
	 * Uses the same copying scheme as StringIds, but from R.id. R.id values are plain integers,
	 * and the code also uses them as lookup keys, as with feature_multilanguage below, so a name
	 * here need not mark a view in a layout.
	 */
	public final static class ViewIds {

		/**
		 * The five alert_dialog_ entries lead the list out of alphabetical order. From action0 on,
		 * entries follow name order, and alert_dialog_negative_txt and its siblings are filed
		 * under a.
		 */
		public final static int alert_dialog_message = R.id.alert_dialog_message;

		public final static int alert_dialog_negative = R.id.alert_dialog_negative;

		public final static int alert_dialog_neutral = R.id.alert_dialog_neutral;

		public final static int alert_dialog_positive = R.id.alert_dialog_positive;

		public final static int alert_dialog_title = R.id.alert_dialog_title;

		/**
		 * The action_ ids are AppCompat action bar and action mode ids. The subclasses hide the
		 * bar in onCreate, but the ids stay available for lookups.
		 */
		public final static int action0 = R.id.action0;

		public final static int action_bar = R.id.action_bar;

		public final static int action_bar_activity_content = R.id.action_bar_activity_content;

		public final static int action_bar_container = R.id.action_bar_container;

		public final static int action_bar_root = R.id.action_bar_root;

		public final static int action_bar_spinner = R.id.action_bar_spinner;

		public final static int action_bar_subtitle = R.id.action_bar_subtitle;

		public final static int action_bar_title = R.id.action_bar_title;

		public final static int action_container = R.id.action_container;

		public final static int action_context_bar = R.id.action_context_bar;

		public final static int action_divider = R.id.action_divider;

		public final static int action_image = R.id.action_image;

		public final static int action_menu_divider = R.id.action_menu_divider;

		public final static int action_menu_presenter = R.id.action_menu_presenter;

		public final static int action_mode_bar = R.id.action_mode_bar;

		public final static int action_mode_bar_stub = R.id.action_mode_bar_stub;

		public final static int action_mode_close_button = R.id.action_mode_close_button;

		public final static int action_text = R.id.action_text;

		public final static int actions = R.id.actions;

		public final static int activity_chooser_view_content = R.id.activity_chooser_view_content;

		public final static int add = R.id.add;

		public final static int adjust_height = R.id.adjust_height;

		public final static int adjust_width = R.id.adjust_width;

		public final static int alertTitle = R.id.alertTitle;

		public final static int alert_dialog_negative_txt = R.id.alert_dialog_negative_txt;

		public final static int alert_dialog_neutral_txt = R.id.alert_dialog_neutral_txt;

		public final static int alert_dialog_positive_txt = R.id.alert_dialog_positive_txt;

		public final static int async = R.id.async;

		public final static int auto = R.id.auto;

		public final static int blocking = R.id.blocking;

		public final static int buttonPanel = R.id.buttonPanel;

		public final static int buttonretry = R.id.buttonretry;

		public final static int cancel_action = R.id.cancel_action;

		public final static int checkbox = R.id.checkbox;

		public final static int chronometer = R.id.chronometer;

		public final static int container = R.id.container;

		public final static int contentPanel = R.id.contentPanel;

		public final static int custom = R.id.custom;

		public final static int customPanel = R.id.customPanel;

		public final static int dark = R.id.dark;

		public final static int decor_content_parent = R.id.decor_content_parent;

		public final static int default_activity_button = R.id.default_activity_button;

		public final static int edit_query = R.id.edit_query;

		public final static int end_padder = R.id.end_padder;

		public final static int expand_activities_button = R.id.expand_activities_button;

		public final static int expanded_menu = R.id.expanded_menu;

		/**
		 * The feature_ ids follow the naming of feature_multilanguage, which is used as a key into
		 * Features rather than as a view id.
		 */
		public final static int feature_custom_alert_dialog = R.id.feature_custom_alert_dialog;

		public final static int feature_errorreporting = R.id.feature_errorreporting;

		public final static int feature_fonts = R.id.feature_fonts;

		public final static int feature_googleanalytics = R.id.feature_googleanalytics;

		public final static int feature_imageloading = R.id.feature_imageloading;

		/**
		 * BaseActivity.localizeContext passes this id to Features.getFeature and casts the result
		 * to LocaleFeature. The feature stored under this key must therefore be a LocaleFeature,
		 * or the cast throws ClassCastException.
		 */
		public final static int feature_multilanguage = R.id.feature_multilanguage;

		public final static int feature_navigation = R.id.feature_navigation;

		public final static int feature_overlay_loader = R.id.feature_overlay_loader;

		public final static int feature_overlay_retry = R.id.feature_overlay_retry;

		public final static int feature_push = R.id.feature_push;

		public final static int feature_security = R.id.feature_security;

		public final static int forever = R.id.forever;

		public final static int home = R.id.home;

		public final static int icon = R.id.icon;

		public final static int icon_group = R.id.icon_group;

		public final static int icon_only = R.id.icon_only;

		public final static int image = R.id.image;

		public final static int info = R.id.info;

		public final static int italic = R.id.italic;

		public final static int light = R.id.light;

		public final static int line1 = R.id.line1;

		public final static int line3 = R.id.line3;

		public final static int listMode = R.id.listMode;

		public final static int list_item = R.id.list_item;

		public final static int media_actions = R.id.media_actions;

		public final static int message = R.id.message;

		public final static int multiply = R.id.multiply;

		public final static int none = R.id.none;

		public final static int normal = R.id.normal;

		public final static int notification_background = R.id.notification_background;

		public final static int notification_main_column = R.id.notification_main_column;

		public final static int notification_main_column_container = R.id.notification_main_column_container;

		public final static int parentPanel = R.id.parentPanel;

		public final static int progressBar1 = R.id.progressBar1;

		public final static int progress_circular = R.id.progress_circular;

		public final static int progress_horizontal = R.id.progress_horizontal;

		public final static int radio = R.id.radio;

		public final static int right_icon = R.id.right_icon;

		public final static int right_side = R.id.right_side;

		public final static int screen = R.id.screen;

		public final static int scrollIndicatorDown = R.id.scrollIndicatorDown;

		public final static int scrollIndicatorUp = R.id.scrollIndicatorUp;

		public final static int scrollView = R.id.scrollView;

		/**
		 * The search_ ids belong to the AppCompat SearchView layout. Finding these views only
		 * works inside a screen that inflates that widget.
		 */
		public final static int search_badge = R.id.search_badge;

		public final static int search_bar = R.id.search_bar;

		public final static int search_button = R.id.search_button;

		public final static int search_close_btn = R.id.search_close_btn;

		public final static int search_edit_frame = R.id.search_edit_frame;

		public final static int search_go_btn = R.id.search_go_btn;

		public final static int search_mag_icon = R.id.search_mag_icon;

		public final static int search_plate = R.id.search_plate;

		public final static int search_src_text = R.id.search_src_text;

		public final static int search_voice_btn = R.id.search_voice_btn;

		public final static int section_label = R.id.section_label;

		public final static int select_dialog_listview = R.id.select_dialog_listview;

		public final static int shortcut = R.id.shortcut;

		public final static int spacer = R.id.spacer;

		public final static int split_action_bar = R.id.split_action_bar;

		public final static int src_atop = R.id.src_atop;

		public final static int src_in = R.id.src_in;

		public final static int src_over = R.id.src_over;

		public final static int standard = R.id.standard;

		public final static int status_bar_latest_event_content = R.id.status_bar_latest_event_content;

		public final static int submenuarrow = R.id.submenuarrow;

		public final static int submit_area = R.id.submit_area;

		public final static int tabMode = R.id.tabMode;

		public final static int text = R.id.text;

		public final static int text2 = R.id.text2;

		public final static int textSpacerNoButtons = R.id.textSpacerNoButtons;

		public final static int textSpacerNoTitle = R.id.textSpacerNoTitle;

		public final static int textView1 = R.id.textView1;

		public final static int time = R.id.time;

		public final static int title = R.id.title;

		public final static int titleDividerNoCustom = R.id.titleDividerNoCustom;

		public final static int title_template = R.id.title_template;

		public final static int topPanel = R.id.topPanel;

		public final static int uniform = R.id.uniform;

		public final static int up = R.id.up;

		public final static int wide = R.id.wide;

		/**
		 * Last id. Despite its name it is an R.id value like the rest, not the layout size
		 * constant, so it must not be passed where a width or height is expected.
		 */
		public final static int wrap_content = R.id.wrap_content;

	}

}
