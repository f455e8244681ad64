/*
 * Holds shared literal values: intent action names, extra, settings and preference keys, package
 * and component names, integer lock type codes built as a chain of offsets, notification codes and
 * feature log values. All are compile-time constants, so callers inline them when they are
 * compiled. String values must match the exact text that the other side sends or reads, and a
 * constant's name can differ from the word order of its value.
 */
package com.samsung.android.app.sprotect.Utils;

public class Constants {
  public static final String ACTION_APP_LOCK_ENABLE = "com.samsung.applock.intent.action.APPLOCK_ENABLE_CHANGED";
  public static final String APP_LOCK_ENABLED = "app_lock_enabled";
  public static final String APP_LOCK_PACKAGE_NAME = "com.samsung.android.applock";
  public static final String APP_LOCK_SETTINGS_ACTIVITY = "com.samsung.android.applock.settings.AppLockSettingsActivity";
  public static final String APP_LOCK_LOCKED_APP_COUNT = "locked_app_count";
  public static final String ACTION_APP_HIDE_CHANGED = "com.samsung.applock.intent.action.APP_HIDE_CHANGED";
  public static final String ACTION_APP_LOCK_CHANGED = "com.samsung.applock.intent.action.APP_LOCK_CHANGED";
  public static final String ACTION_HIDE_NOTIFICATION_CHANGED = "com.samsung.applock.intent.action.CHANGE_HIDE_NOTIFICATION";
  /**
   * This is a permission name. Pairing it with a broadcast limits delivery to holders of that
   * permission, either on the receiving side or on the sending side, depending on where it is
   * supplied.
   */
  public static final String PERMISSION_APP_LOCK_STATUS_CHANGED = "com.samsung.applock.permission.STATUSCHANGED";
  /**
   * The single-factor check actions put the factor name at the end of the string, as in
   * CHECK_APPLOCK_PINCODE.
   */
  public static final String ACTION_CHECK_APP_LOCK_PIN = "com.samsung.android.intent.action.CHECK_APPLOCK_PINCODE";
  public static final String ACTION_CHECK_APP_LOCK_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_PATTERN";
  public static final String ACTION_CHECK_APP_LOCK_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_PASSWORD";
  public static final String ACTION_CHECK_APP_LOCK_FINGERPRINT = "com.samsung.android.intent.action.CHECK_APPLOCK_FINGERPRINT";
  public static final String ACTION_CHECK_APPLOCK_BIOMETRICS = "com.samsung.android.intent.action.CHECK_APPLOCK_BIOMETRICS";
  public static final String ACTION_CHECK_APPLOCK_FACE = "com.samsung.android.intent.action.CHECK_APPLOCK_FACE";
  public static final String ACTION_CHECK_APPLOCK_FACE_SPASS = "com.samsung.android.intent.action.CHECK_APPLOCK_FACE_SPASS";
  /**
   * The combined actions here put the fallback credential first in the string
   * (PINCODE_BIOMETRICS), although the constant name puts it last, so callers must compare against
   * the string itself.
   */
  public static final String ACTION_CHECK_APPLOCK_BIOMETRICS_PINCODE = "com.samsung.android.intent.action.CHECK_APPLOCK_PINCODE_BIOMETRICS";
  public static final String ACTION_CHECK_APPLOCK_BIOMETRICS_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_PATTERN_BIOMETRICS";
  public static final String ACTION_CHECK_APPLOCK_BIOMETRICS_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_PASSWORD_BIOMETRICS";
  /**
   * In the fingerprint group the string order follows the constant name instead, with FINGERPRINT
   * first, so the groups cannot all be built from one naming pattern.
   */
  public static final String ACTION_CHECK_APPLOCK_FINGERPRINT_PINCODE = "com.samsung.android.intent.action.CHECK_APPLOCK_FINGERPRINT_PINCODE";
  public static final String ACTION_CHECK_APPLOCK_FINGERPRINT_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_FINGERPRINT_PATTERN";
  public static final String ACTION_CHECK_APPLOCK_FINGERPRINT_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_FINGERPRINT_PASSWORD";

  /**
   * The face combinations again put the credential first in the string, as in
   * CHECK_APPLOCK_PINCODE_FACE.
   */
  public static final String ACTION_CHECK_APPLOCK_FACE_PINCODE = "com.samsung.android.intent.action.CHECK_APPLOCK_PINCODE_FACE";
  public static final String ACTION_CHECK_APPLOCK_FACE_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_PATTERN_FACE";
  public static final String ACTION_CHECK_APPLOCK_FACE_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_PASSWORD_FACE";

  public static final String ACTION_CHECK_APPLOCK_FACE_SPASS_PINCODE = "com.samsung.android.intent.action.CHECK_APPLOCK_PINCODE_FACE_SPASS";
  public static final String ACTION_CHECK_APPLOCK_FACE_SPASS_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_PATTERN_FACE_SPASS";
  public static final String ACTION_CHECK_APPLOCK_FACE_SPASS_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_PASSWORD_FACE_SPASS";

  /**
   * The iris strings say IRISES while the related lock type codes say IRIS. The combined strings
   * keep the credential-first order here too.
   */
  public static final String ACTION_CHECK_APPLOCK_IRISES = "com.samsung.android.intent.action.CHECK_APPLOCK_IRISES";
  public static final String ACTION_CHECK_APPLOCK_IRISES_PINCODE = "com.samsung.android.intent.action.CHECK_APPLOCK_PINCODE_IRISES";
  public static final String ACTION_CHECK_APPLOCK_IRISES_PATTERN = "com.samsung.android.intent.action.CHECK_APPLOCK_PATTERN_IRISES";
  public static final String ACTION_CHECK_APPLOCK_IRISES_PASSWORD = "com.samsung.android.intent.action.CHECK_APPLOCK_PASSWORD_IRISES";

  public static final String ACTION_DISABLE_SECURE_WIFI = "com.samsung.android.app.sprotect.DISABLE_SECURE_WIFI";
  public static final String ACTION_ENABLE_SECURE_WIFI = "com.samsung.android.app.sprotect.ENABLE_SECURE_WIFI";
  public static final String ACTION_ENABLE_SECURE_WIFI_POPUP = "com.samsung.android.app.sprotect.ENABLE_SECURE_WIFI_POPUP";
  public static final String ACTION_ADD_TIME = "com.samsung.android.app.sprotect.intent.action.ADD_TIME";
  /**
   * This is the same text as the platform's Wi-Fi state change broadcast action, so a receiver
   * filtering on it gets that system broadcast.
   */
  public static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
  public static final String SHARED_PREFERENCES_UPDATE_BADGE_COUNT = "about_sprotect";
  public static final String SHARED_PREFERENCES_SPROTECT = "SProtect_Shared_Preferences";

  public static final String SHARED_PREFERENCES_SERVER_VERSION_CODE = "server_version_code";
  public static final String SHARED_PREFERENCES_CARD_VERSION_CODE = "preferences_update_card";

  public static final String EXTRA_PACKAGE_NAME = "package_name";
  /**
   * This has the same value as EXTRA_HIDE_STATE, so either constant reads and writes the same
   * extra.
   */
  public static final String EXTRA_HIDDEN_STATE = "is_hidden";
  public static final String ACTION_SHOW_PROTECTION_DETAILS = "com.samsung.android.app.sprotect.SHOW_PROTECTION_DETAILS";
  public static final String EMERGENCY_MODE_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
  public static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";
  public static final String SAMSUNG_APPS_CLASS_NAME = "com.sec.android.app.samsungapps.Main";

  public static final String EXTRA_CHECK_APP_LOCK_FROM_SETTINGS = "APPLOCK_APPS_FROM_SETTINGS";
  public static final String EXTRA_CHECK_APP_LOCK_FROM_SSECURE = "APPLOCK_APPS_FROM_SSECURE";
  public static final String EXTRA_FROM_SSecure = "from_ssecure";

  public static final String EXTRA_LOCKED_STATE = "is_locked";

  public static final String EXTRA_HIDE_STATE = "is_hidden";

  public static final String EXTRA_FROM_NOTIFICATION = "from_notification";

  public static final String APP_LOCK_LOCK_TYPE = "applock_lock_type";

  public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
  public static final String SETTINGS_APP_LOCK_ACTIVITY = "com.android.settings.applock.AppLockSettingsActivity";
  public static final String SETTINGS_WIFI_ACTIVITY = "com.android.settings.Settings$WifiSettingsActivity";
  /**
   * AnalyticTracker reads and writes this key as 0 or 1. It uses Settings.Secure when
   * Utils.isSSecureDownloadable() is true and Settings.System otherwise, and a missing entry
   * counts as disabled.
   */
  public static final String SETTINGS_ANALYTICS_APP_LOCK_KEY = "app_lock_analytics";

  public static final String OPERA_MAX_PACKAGE = "com.opera.max.oem";

  public static final String MFI_PACKAGE_RECEIVER = "com.samsung.android.mfi.PackageReceiver.Class";
  public static final String MFI_PACKAGE = "com.samsung.android.mfi";

  /**
   * Each code is derived from the one before it, giving PATTERN = 1, PIN = 2 and PASSWORD = 3.
   * Inserting a code mid-chain shifts every later value.
   */
  public static final int LOCK_TYPE_PATTERN = 1;
  public static final int LOCK_TYPE_PIN = LOCK_TYPE_PATTERN + 1;
  public static final int LOCK_TYPE_PASSWORD = LOCK_TYPE_PIN + 1;

  /**
   * The fingerprint codes run from 4 to 7, in the order single, pattern, PIN, password.
   */
  public static final int LOCK_TYPE_FINGERPRINT = LOCK_TYPE_PASSWORD + 1;
  public static final int LOCK_TYPE_FINGERPRINT_PATTERN = LOCK_TYPE_FINGERPRINT + 1;
  public static final int LOCK_TYPE_FINGERPRINT_PIN = LOCK_TYPE_FINGERPRINT_PATTERN + 1;
  public static final int LOCK_TYPE_FINGERPRINT_PASSWORD = LOCK_TYPE_FINGERPRINT_PIN + 1;

  /**
   * The iris codes run from 8 to 11, in the same order.
   */
  public static final int LOCK_TYPE_IRIS = LOCK_TYPE_FINGERPRINT_PASSWORD + 1;
  public static final int LOCK_TYPE_IRIS_PATTERN = LOCK_TYPE_IRIS + 1;
  public static final int LOCK_TYPE_IRIS_PIN = LOCK_TYPE_IRIS_PATTERN + 1;
  public static final int LOCK_TYPE_IRIS_PASSWORD = LOCK_TYPE_IRIS_PIN + 1;

  /**
   * BIOMETRICS is 12, but its combinations break the usual order: PIN is 12 + 1 = 13, PATTERN is
   * 12 + 2 = 14, and PASSWORD follows PATTERN at 15. The block still spans 12 to 15 with no gap or
   * overlap.
   */
  public static final int LOCK_TYPE_BIOMETRICS = LOCK_TYPE_IRIS_PASSWORD + 1;
  public static final int LOCK_TYPE_BIOMETRICS_PATTERN = LOCK_TYPE_BIOMETRICS + 2;
  public static final int LOCK_TYPE_BIOMETRICS_PIN = LOCK_TYPE_BIOMETRICS + 1;
  public static final int LOCK_TYPE_BIOMETRICS_PASSWORD = LOCK_TYPE_BIOMETRICS_PATTERN + 1;

  // CHECK_APPLOCK_FACE
  public static final int LOCK_TYPE_FACE = LOCK_TYPE_BIOMETRICS_PASSWORD + 1;
  /**
   * The face codes continue from BIOMETRICS_PASSWORD: FACE is 16, then PATTERN is 17, PIN is 18
   * and PASSWORD is 19.
   */
  public static final int LOCK_TYPE_FACE_PATTERN = LOCK_TYPE_FACE + 1;
  public static final int LOCK_TYPE_FACE_PIN = LOCK_TYPE_FACE_PATTERN + 1;
  public static final int LOCK_TYPE_FACE_PASSWORD = LOCK_TYPE_FACE_PIN + 1;

  // CHECK_APPLOCK_FACE_SPASS
  public static final int LOCK_TYPE_FACE_SPASS = LOCK_TYPE_FACE_PASSWORD + 1;
  /**
   * The face SPASS codes run from 20 to 23, which makes 23 the highest lock type code.
   */
  public static final int LOCK_TYPE_FACE_SPASS_PATTERN = LOCK_TYPE_FACE_SPASS + 1;
  public static final int LOCK_TYPE_FACE_SPASS_PIN = LOCK_TYPE_FACE_SPASS_PATTERN + 1;
  public static final int LOCK_TYPE_FACE_SPASS_PASSWORD = LOCK_TYPE_FACE_SPASS_PIN + 1;

  /**
   * These are two adjacent codes outside the lock type range of 1 to 23, so they cannot collide
   * with any LOCK_TYPE_ value.
   */
  public static final int BLOCK_NOTIFICATION = 101;
  public static final int UNBLOCK_NOTIFICATION = 102;

  public static final String APP_FEATURE_INTENT_ACTION_GENERAL = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
  public static final String APP_FEATURE_SECURE_WIFI = "SWON";
  public static final String APP_FEATURE_LOCK_HIDE_APPS = "LHON";
  public static final String APP_FEATURE_PACKAGE_NAME = "com.samsung.android.providers.context";
  /**
   * These are longs, so putExtra stores them as long extras, and a reader using getIntExtra would
   * get its default instead.
   */
  public static final long APP_FEATURE_VALUE_OFF = 0;
  public static final long APP_FEATURE_VALUE_ON = 1000;
}
