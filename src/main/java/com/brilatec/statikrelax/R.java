package com.brilatec.statikrelax;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int slide_in_from_right = 0x7f040000;
    }
    public static final class array {
        public static final int FIRMA = 0x7f080000;
        public static final int FIRMA_SHORT = 0x7f080001;
        public static final int LIST_BATTERY_TYPES = 0x7f080003;
        public static final int LIST_POWERSAVING_SCHEMES = 0x7f080004;
        public static final int VIEWS = 0x7f080002;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large = 0x7f060002;
        public static final int padding_medium = 0x7f060001;
        public static final int padding_small = 0x7f060000;
    }
    public static final class drawable {
        public static final int accu000 = 0x7f020000;
        public static final int accu010 = 0x7f020001;
        public static final int accu020 = 0x7f020002;
        public static final int accu030 = 0x7f020003;
        public static final int accu040 = 0x7f020004;
        public static final int accu050 = 0x7f020005;
        public static final int accu060 = 0x7f020006;
        public static final int accu070 = 0x7f020007;
        public static final int accu080 = 0x7f020008;
        public static final int accu090 = 0x7f020009;
        public static final int accu100 = 0x7f02000a;
        public static final int application_rsi = 0x7f02000b;
        public static final int application_shoulder = 0x7f02000c;
        public static final int arrow_neg_225 = 0x7f02000d;
        public static final int arrow_neg_450 = 0x7f02000e;
        public static final int arrow_neg_675 = 0x7f02000f;
        public static final int arrow_neg_900 = 0x7f020010;
        public static final int arrow_pos_000 = 0x7f020011;
        public static final int arrow_pos_225 = 0x7f020012;
        public static final int arrow_pos_450 = 0x7f020013;
        public static final int arrow_pos_675 = 0x7f020014;
        public static final int arrow_pos_900 = 0x7f020015;
        public static final int arrrow_neg_225 = 0x7f020016;
        public static final int btn_action_bar_style = 0x7f020017;
        public static final int calibration_rsi = 0x7f020018;
        public static final int calibration_shoulder = 0x7f020019;
        public static final int carbon_bg = 0x7f02001a;
        public static final int ic_action_search = 0x7f02001b;
        public static final int ic_launcher = 0x7f02001c;
        public static final int smiley_green = 0x7f02001d;
        public static final int smiley_green_yellow = 0x7f02001e;
        public static final int smiley_orange = 0x7f02001f;
        public static final int smiley_red = 0x7f020020;
        public static final int smiley_yellow = 0x7f020021;
        public static final int status_bar_demo_style = 0x7f020022;
        public static final int status_bar_style = 0x7f020023;
        public static final int title_bar_style = 0x7f020024;
    }
    public static final class id {
        public static final int Smiley = 0x7f0b003c;
        public static final int Trend = 0x7f0b003d;
        public static final int batteryLevel = 0x7f0b0008;
        public static final int bluetooth_devices = 0x7f0b0004;
        public static final int btAccu = 0x7f0b0001;
        public static final int btAlkaline = 0x7f0b0002;
        public static final int btLithium = 0x7f0b0003;
        public static final int btnSettings = 0x7f0b000e;
        public static final int btnStartMeasuring = 0x7f0b000d;
        public static final int btn_application_practice_ready = 0x7f0b002f;
        public static final int btn_back = 0x7f0b001a;
        public static final int btn_calibration_start = 0x7f0b0035;
        public static final int btn_change_config_application_rsi = 0x7f0b0022;
        public static final int btn_change_config_application_shoulder = 0x7f0b0021;
        public static final int btn_change_config_sensitivity_higher = 0x7f0b0029;
        public static final int btn_change_config_sensitivity_normal = 0x7f0b0028;
        public static final int btn_continue_measurement = 0x7f0b0012;
        public static final int btn_new_measurement = 0x7f0b0013;
        public static final int btn_start_measuring = 0x7f0b001b;
        public static final int button_scan = 0x7f0b0005;
        public static final int imgApplicationPractice = 0x7f0b002c;
        public static final int imgCalibrationPosture = 0x7f0b0032;
        public static final int llActionButtonBar = 0x7f0b000c;
        public static final int llStatusBar = 0x7f0b0007;
        public static final int ll_application_practice_buttons = 0x7f0b002b;
        public static final int ll_application_request = 0x7f0b001c;
        public static final int ll_application_request_buttons = 0x7f0b0020;
        public static final int ll_calibration_buttons = 0x7f0b0031;
        public static final int ll_calibration_progress = 0x7f0b0039;
        public static final int ll_chart_container = 0x7f0b003e;
        public static final int ll_configuration_progress = 0x7f0b0036;
        public static final int ll_continue_measurement_buttons = 0x7f0b0011;
        public static final int ll_continue_measurement_info = 0x7f0b000f;
        public static final int ll_saved_chart_container = 0x7f0b0040;
        public static final int ll_sensitivity_request = 0x7f0b0023;
        public static final int ll_sensitivity_request_buttons = 0x7f0b0027;
        public static final int ll_startconfig_buttons = 0x7f0b0019;
        public static final int ll_startconfig_info = 0x7f0b0014;
        public static final int lst_saved_measurements = 0x7f0b003f;
        public static final int mainpanelpager = 0x7f0b000b;
        public static final int menu_settings = 0x7f0b0041;
        public static final int progressbar_calibration_progress = 0x7f0b003b;
        public static final int progressbar_configuration_progress = 0x7f0b0038;
        public static final int statusSpinner = 0x7f0b000a;
        public static final int statusText = 0x7f0b0009;
        public static final int sv_application_practice = 0x7f0b002a;
        public static final int sv_calibration_info = 0x7f0b0030;
        public static final int textView1 = 0x7f0b0000;
        public static final int titleText = 0x7f0b0006;
        public static final int txtApplicationPracticeDesc = 0x7f0b002e;
        public static final int txtApplicationPracticeTitle = 0x7f0b002d;
        public static final int txtCalibrationDesc = 0x7f0b0034;
        public static final int txtCalibrationProgress = 0x7f0b003a;
        public static final int txtCalibrationTitle = 0x7f0b0033;
        public static final int txtChangeConfigApplicationDesc = 0x7f0b001e;
        public static final int txtChangeConfigApplicationQuestion = 0x7f0b001f;
        public static final int txtChangeConfigApplicationTitle = 0x7f0b001d;
        public static final int txtChangeConfigSensitivityDescHigher = 0x7f0b0026;
        public static final int txtChangeConfigSensitivityDescNormal = 0x7f0b0025;
        public static final int txtChangeConfigSensitivityTitle = 0x7f0b0024;
        public static final int txtConfigurationProgress = 0x7f0b0037;
        public static final int txtContinueMeasurement = 0x7f0b0010;
        public static final int txtExistingConfig = 0x7f0b0015;
        public static final int txtExistingConfigApplication = 0x7f0b0016;
        public static final int txtExistingConfigDataStorage = 0x7f0b0018;
        public static final int txtExistingConfigDiscomfort = 0x7f0b0017;
    }
    public static final class layout {
        public static final int activity_battery = 0x7f030000;
        public static final int activity_device_list = 0x7f030001;
        public static final int activity_main = 0x7f030002;
        public static final int activity_start_measuring = 0x7f030003;
        public static final int view_device_name = 0x7f030004;
        public static final int view_main_current_data = 0x7f030005;
        public static final int view_main_saved_data = 0x7f030006;
    }
    public static final class menu {
        public static final int activity_config_change = 0x7f0a0000;
        public static final int activity_main = 0x7f0a0001;
        public static final int activity_preferences = 0x7f0a0002;
        public static final int activity_use_existing_config_dialog = 0x7f0a0003;
    }
    public static final class string {
        public static final int ACTIVATION_SERIES = 0x7f070022;
        public static final int APPLICATION_BTN_OK = 0x7f070054;
        public static final int APPLICATION_RSI_DESC = 0x7f070053;
        public static final int APPLICATION_SHOULDER_DESC = 0x7f070052;
        public static final int APPLICATION_TITLE = 0x7f070051;
        public static final int BACK = 0x7f070015;
        public static final int BATTERY_TYPE = 0x7f070061;
        public static final int BLUETOOTH_UNAVAILABLE = 0x7f07000c;
        public static final int BTN_SEARCH_DEVICES = 0x7f070032;
        public static final int CALIBRATION_BTN_START = 0x7f070058;
        public static final int CALIBRATION_FAILED_TITLE = 0x7f07005b;
        public static final int CALIBRATION_FAILED_WARNING = 0x7f07005c;
        public static final int CALIBRATION_PROGRESS = 0x7f070059;
        public static final int CALIBRATION_RSI_DESC = 0x7f070057;
        public static final int CALIBRATION_SHOULDER_DESC = 0x7f070056;
        public static final int CALIBRATION_SUCCESSFUL = 0x7f07005a;
        public static final int CALIBRATION_TITLE = 0x7f070055;
        public static final int CANCEL = 0x7f070018;
        public static final int CHANGE_CONFIG_APPLICATION = 0x7f070044;
        public static final int CHANGE_CONFIG_APPLICATION_DESC = 0x7f070045;
        public static final int CHANGE_CONFIG_APPLICATION_QUESTION = 0x7f070046;
        public static final int CHANGE_CONFIG_BTN_APPLICATION_RSI = 0x7f070048;
        public static final int CHANGE_CONFIG_BTN_APPLICATION_SHOULDER = 0x7f070047;
        public static final int CHANGE_CONFIG_BTN_SENSITIVITY_HIGHER = 0x7f07004d;
        public static final int CHANGE_CONFIG_BTN_SENSITIVITY_NORMAL = 0x7f07004c;
        public static final int CHANGE_CONFIG_SENSITIVITY = 0x7f070049;
        public static final int CHANGE_CONFIG_SENSITIVITY_DESC_HIGHER = 0x7f07004b;
        public static final int CHANGE_CONFIG_SENSITIVITY_DESC_NORMAL = 0x7f07004a;
        public static final int CONFIGURATION_FAILED_TITLE = 0x7f07004f;
        public static final int CONFIGURATION_FAILED_WARNING = 0x7f070050;
        public static final int CONFIGURATION_PROGRESS = 0x7f07004e;
        public static final int CONNECTION_LOST = 0x7f07000e;
        public static final int CONTINUE_MEASUREMENT_BTN_CONTINUE = 0x7f070039;
        public static final int CONTINUE_MEASUREMENT_BTN_NEW_MEASUREMENT = 0x7f07003a;
        public static final int CONTINUE_MEASUREMENT_REQUEST = 0x7f070038;
        public static final int DEMO_DEVICE = 0x7f070007;
        public static final int DEMO_WARNING = 0x7f070037;
        public static final int DEVICE_NAME = 0x7f070008;
        public static final int DISCONNECTING_QUESTION = 0x7f07001c;
        public static final int DISCONNECTING_TITLE = 0x7f07001b;
        public static final int DUMMY = 0x7f07001a;
        public static final int EMG_MICROVOLT = 0x7f070062;
        public static final int EXISTING_CONFIG = 0x7f07003b;
        public static final int EXISTING_CONFIG_APPLICATION_RSI = 0x7f07003d;
        public static final int EXISTING_CONFIG_APPLICATION_SHOULDER = 0x7f07003c;
        public static final int EXISTING_CONFIG_BTN_CHANGE_CONFIG = 0x7f070042;
        public static final int EXISTING_CONFIG_BTN_START_WITH_EXISTING = 0x7f070043;
        public static final int EXISTING_CONFIG_DATASTORAGE_DISABLED = 0x7f070041;
        public static final int EXISTING_CONFIG_DATASTORAGE_ENABLED = 0x7f070040;
        public static final int EXISTING_CONFIG_DISCOMFORT_DISABLED = 0x7f07003f;
        public static final int EXISTING_CONFIG_DISCOMFORT_ENABLED = 0x7f07003e;
        public static final int FINISH_FOR_NO_DEVICE = 0x7f07000d;
        public static final int KIND_OF_BATT = 0x7f070031;
        public static final int MEASUREMENT_STOP_MESSAGE = 0x7f070030;
        public static final int MEASUREMENT_STOP_TITLE = 0x7f07002f;
        public static final int MICROVOLT_AXIS_TITLE = 0x7f070024;
        public static final int MINUTES_AXIS_TITLE = 0x7f070023;
        public static final int NEXT = 0x7f070016;
        public static final int NO = 0x7f070013;
        public static final int NONE_FOUND = 0x7f070034;
        public static final int NONE_PAIRED = 0x7f070033;
        public static final int NO_LICENSE_MESSAGE = 0x7f07002c;
        public static final int NO_LICENSE_TITLE = 0x7f07002b;
        public static final int NO_MOBILE_LICENSE_MESSAGE = 0x7f07002a;
        public static final int NO_MOBILE_LICENSE_TITLE = 0x7f070029;
        public static final int OK = 0x7f070017;
        public static final int OLD_FIRMWARE_MESSAGE = 0x7f07002e;
        public static final int OLD_FIRMWARE_TITLE = 0x7f07002d;
        public static final int POWERSAVING_SCHEME = 0x7f070060;
        public static final int PROG_CLOSE = 0x7f070014;
        public static final int RISK_SERIES = 0x7f070021;
        public static final int SELECT_DEVICE = 0x7f070035;
        public static final int SERIAL = 0x7f070019;
        public static final int SETTINGS = 0x7f070020;
        public static final int SMILEY = 0x7f07001d;
        public static final int SR_SERVICE = 0x7f07005d;
        public static final int START_MEASURING = 0x7f07001f;
        public static final int STATUS_CONNECTED = 0x7f07000a;
        public static final int STATUS_CONNECTING = 0x7f070009;
        public static final int STATUS_NONE = 0x7f07000b;
        public static final int STATUS_SEARCHING = 0x7f070036;
        public static final int TRENDARROW = 0x7f07001e;
        public static final int UNABLE_TO_CONNECT = 0x7f07000f;
        public static final int WAIT_FOR_CONNECTION_ALERT = 0x7f070011;
        public static final int WAIT_FOR_CONNECTION_TITLE = 0x7f070010;
        public static final int WARN_ELECTRODES_DETACHED_MESSAGE = 0x7f070026;
        public static final int WARN_ELECTRODES_DETACHED_TITLE = 0x7f070025;
        public static final int WARN_MEMORY_FULL_MESSAGE = 0x7f070028;
        public static final int WARN_MEMORY_FULL_TITLE = 0x7f070027;
        public static final int YES = 0x7f070012;
        public static final int app_name = 0x7f070000;
        public static final int hello_world = 0x7f07005e;
        public static final int menu_settings = 0x7f070006;
        public static final int title_activity_batterytype = 0x7f070002;
        public static final int title_activity_demowarning = 0x7f070004;
        public static final int title_activity_devicelist = 0x7f070003;
        public static final int title_activity_main = 0x7f070001;
        public static final int title_activity_preferences = 0x7f07005f;
        public static final int title_activity_start_measuring = 0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090002;
        public static final int CarbonBrilatec = 0x7f090000;
        public static final int PreferencesTheme = 0x7f090001;
    }
    public static final class xml {
        public static final int prefs = 0x7f050000;
    }
}
