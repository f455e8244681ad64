/*
 * Builds and posts the app's three secure-Wi-Fi notifications, and cancels them by ID. Each post
 * method first creates one shared silent channel through createNotificationChannel. It then builds
 * on that channel with NotificationCompat, attaches PendingIntents made by the private helpers,
 * and calls notify under its own fixed ID, so posting again with the same ID replaces the shown
 * notification instead of adding another. The detailed notification reads the time-limit setting
 * from Utils on every call to decide whether to show remaining time and an extend action. Several
 * helpers send an analytics event through SaLogging at the moment they build their intent.
 */
package com.samsung.android.app.sprotect.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.opera.max.global.sdk.OperaMaxUI;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.securewifi.EulaActivity;
import com.samsung.android.app.sprotect.securewifi.SecureWifiDescriptionActivity;
import com.samsung.android.app.sprotect.securewifi.SecureWifiPopupActivity;
import com.samsung.android.app.sprotect.securewifi.SecureWifiReceiver;

public class NotificationUtils {
    /**
     * IDs passed to notify and to cancelNotifications; the enable prompt, the ongoing status and
     * the disabled notice each have their own, so each can be replaced or removed without touching
     * the others.
     */
    public final static int NOTIFICATION_ID = 39184;
    public final static int NOTIFICATION_ID_VIEW_DETAILS = 39186;
    public final static int NOTIFICATION_ID_TIME_EXPIRED = 39187;
    private static final String ATTRIBUTE_SET_BACKGROUND_RESOURCE = "setBackgroundResource";
    /**
     * Used as the channel ID by all three post methods; on Android O and later a notification
     * aimed at a channel that does not exist is not shown, which is why each post method creates
     * the channel before building.
     */
    private static String GROUP_NOTI_TAG = "s_secure_noti";

    /**
     * Posts a dismissible prompt that offers to turn secure Wi-Fi on; tapping the body opens the
     * description screen, and the single action either enables directly or goes through the EULA
     * first.
     */
    public static void postSecureWifiEnabledNotification(Context context) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose ID already exists does not add a second channel; the platform
        // only updates its name and description, so calling this on every post is fine.
        createNotificationChannel(GROUP_NOTI_TAG, mManager, context.getString(R.string.secure_wifi_mode_off), "");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GROUP_NOTI_TAG);
        mBuilder.setSmallIcon(R.drawable.stat_sys_secure_wifi);
        mBuilder.setContentTitle(context.getResources().getString(R.string.enable_secure_wifi));
        // The same text is set as expanded big text here and as the collapsed content text on the
        // next line, so both states read the same.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.notification_content_enable)));
        mBuilder.setContentText(context.getResources().getString(R.string.notification_content_enable));
        mBuilder.setAutoCancel(true);
        PendingIntent enablePendingIntent;
        // While the EULA is not agreed, the Enable button opens EulaActivity instead of sending
        // the enable broadcast, so this prompt does not turn secure Wi-Fi on before agreement.
        if (!SecureWifiUtils.isWifiEulaAgreed(context)) {
            enablePendingIntent = getLaunchEulaPendingIntent(context);
        } else {
            enablePendingIntent = getEnableSecureWifiPendingIntent(context, true); //from notification enable secure wifi
        }
        mBuilder.addAction(0, context.getResources().getString(R.string.ssecure_enable), enablePendingIntent);

        Intent resultIntent = new Intent(context, SecureWifiDescriptionActivity.class);
        // NEW_TASK is required to start an activity from a notification, and CLEAR_TASK discards
        // any task the description screen already had, so it opens fresh.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared with the other activity PendingIntents in this class; they stay
        // separate because their target components differ, and FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing match.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingResultIntent);

        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts or refreshes the ongoing secure-Wi-Fi-on notification and returns the same
     * Notification object it posted. hrs and mins are formatted once and the text is reused in
     * both the collapsed and the expanded layouts, so both always show the same remaining time.
     */
    public static Notification postOrUpdateDetailedNotification(Context context, long totalRiskEvents, long highRiskEvents, long mediumRiskEvents, long hrs, long mins) {
        String formattedTimeRemaining = getFormattedTimeRemaining(context, hrs, mins);
        RemoteViews defaultContentViews = new RemoteViews(context.getPackageName(), R.layout.notification_content_view);
        defaultContentViews.setTextViewText(R.id.content_title, context.getString(R.string.secure_wifi_mode_on));
        // The time-limit setting is read here and twice more below; the remaining-time text and
        // the extend action appear only while it returns true.
        if (Utils.getTimeLimit(context)) {
            defaultContentViews.setViewVisibility(R.id.content, View.VISIBLE);
            defaultContentViews.setTextViewText(R.id.content, formattedTimeRemaining);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel(GROUP_NOTI_TAG, mNotificationManager, context.getString(R.string.secure_wifi_mode_off), "");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GROUP_NOTI_TAG);
        mBuilder.setSmallIcon(R.drawable.stat_sys_secure_wifi);
        mBuilder.setCustomContentView(defaultContentViews);
        // Ongoing means the user cannot swipe it away; it stays until cancelNotifications removes
        // NOTIFICATION_ID_VIEW_DETAILS or a later call replaces it.
        mBuilder.setOngoing(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        RemoteViews bigContentViews;
        // A total of zero or below selects the no-risk layout, which gets no counts; otherwise the
        // high and medium counts are written as plain numbers.
        if (totalRiskEvents <= 0) {
            bigContentViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_no_risk_events);
        } else {
            bigContentViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_with_risk_events);
            bigContentViews.setTextViewText(R.id.high_risk_noti, String.valueOf(highRiskEvents));
            bigContentViews.setTextViewText(R.id.medium_risk_noti, String.valueOf(mediumRiskEvents));
            // Example: a total of 1 uses the fixed singular string, while a total of 7 formats
            // requests_protected with 7 passed as a long argument.
            if (totalRiskEvents == 1) {
                bigContentViews.setTextViewText(R.id.total_protected_risk_noti, context.getString(R.string.one_requests_protected));
            } else {
                bigContentViews.setTextViewText(R.id.total_protected_risk_noti, String.format(context.getString(R.string.requests_protected), totalRiskEvents));
            }
        }
        // Title and time text are set after the layout is chosen because either layout may have
        // been inflated above, and both carry these views.
        bigContentViews.setTextViewText(R.id.content_title, context.getString(R.string.secure_wifi_mode_on));
        if (Utils.getTimeLimit(context)) {
            bigContentViews.setViewVisibility(R.id.content, View.VISIBLE);
            bigContentViews.setTextViewText(R.id.content, formattedTimeRemaining);
        }
        mBuilder.setCustomBigContentView(bigContentViews);
        // DecoratedCustomViewStyle keeps the system header and action buttons around the custom
        // views instead of letting them fill the whole notification.
        mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        // Actions are added in this order: disable, extend (only with a time limit), then view
        // details; each helper call also sends its analytics event.
        mBuilder.addAction(0, context.getResources().getString(R.string.option_disable), getDisableSecureWifiPendingIntent(context));
        if (Utils.getTimeLimit(context)) {
            mBuilder.addAction(0, context.getResources().getString(R.string.option_extend_time), getAddTimePendingIntent(context));
        }
        mBuilder.addAction(0, context.getResources().getString(R.string.option_view_details), getLaunchOperaDetailsPendingIntent(context, true));
        Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID_VIEW_DETAILS, notification);
        return notification;
    }

    /**
     * Posts the dismissible notice shown once secure Wi-Fi is off, offering View details and
     * Enable; unlike the enable prompt it sets no content intent and does not check the EULA.
     */
    public static void postSecureWifiDisabledNotification(Context context) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel(GROUP_NOTI_TAG, mNotifyMgr, context.getString(R.string.secure_wifi_mode_off), "");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, GROUP_NOTI_TAG);
        mBuilder.setSmallIcon(R.drawable.stat_sys_secure_wifi);
        mBuilder.setContentTitle(context.getString(R.string.secure_wifi_mode_off));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_content_enable)));
        mBuilder.setContentText(context.getString(R.string.notification_content_enable));
        mBuilder.setAutoCancel(true);

        mBuilder.addAction(0, context.getString(R.string.option_view_details), getLaunchOperaDetailsPendingIntent(context, false));
        // false only changes which analytics event is sent; the enable broadcast still carries
        // EXTRA_FROM_NOTIFICATION set to true.
        mBuilder.addAction(0, context.getString(R.string.ssecure_enable), getEnableSecureWifiPendingIntent(context, false)); //from popup enable secure wifi

        mNotifyMgr.notify(NOTIFICATION_ID_TIME_EXPIRED, mBuilder.build());
    }

    /**
     * Cancels every given ID in turn; with no IDs the loop does nothing, and an ID that is not
     * currently shown is ignored by NotificationManager.
     */
    public static void cancelNotifications(Context context, int... ids) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            mManager.cancel(id);
        }
    }

    /**
     * Builds an explicit broadcast to SecureWifiReceiver marked as coming from a notification. The
     * analytics event is sent whenever this method runs, that is each time the detailed
     * notification is built.
     */
    private static PendingIntent getDisableSecureWifiPendingIntent(Context context) {
        SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_POPUP_CANCEL_BUTTON);
        Intent disableSecureWifiIntent = new Intent(context, SecureWifiReceiver.class);
        disableSecureWifiIntent.setAction(Constants.ACTION_DISABLE_SECURE_WIFI);
        disableSecureWifiIntent.putExtra(Constants.EXTRA_FROM_NOTIFICATION, true);
        return PendingIntent.getBroadcast(context, 0, disableSecureWifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The flag only selects which screen and event ID are logged; the returned intent is the same
     * in both cases.
     */
    private static PendingIntent getLaunchOperaDetailsPendingIntent(Context context, Boolean isFromNotificationdetails) {
        if (isFromNotificationdetails) {
            SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_ON_DETAILS_BUTTON);
        } else {
            SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_SECURE_WIFI_OFF_SETTING_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_OFF_POPUP_DETAILS_BUTTON);
        }
        Intent operaLaunchIntent = new Intent();
        // The target activity lives in another package named by OperaMaxUI constants, so it is
        // addressed by package and class name rather than by a Class object.
        operaLaunchIntent.setClassName(OperaMaxUI.OPERA_MAX_PACKAGE, OperaMaxUI.OPERA_MAX_ACTIVITY);
        // SINGLE_TOP with CLEAR_TOP brings back a running instance of the target instead of
        // stacking a new one on top of it.
        operaLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        operaLaunchIntent.setAction(Intent.ACTION_MAIN);
        operaLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The destination extra asks the target to open its protect view directly.
        operaLaunchIntent.putExtra(OperaMaxUI.OPERA_MAX_EXTRA_NAME_DESTINATION, OperaMaxUI.OPERA_MAX_EXTRA_VALUE_DESTINATION_PROTECT);
        return PendingIntent.getActivity(context, 0, operaLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getLaunchWifiPopupPendingIntent(Context context) {
        Intent dialogintent = new Intent(context, SecureWifiPopupActivity.class);
        dialogintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return PendingIntent.getActivity(context, 0, dialogintent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getLaunchEulaPendingIntent(Context context) {
        SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_TURN_ON_BUTTON_SECURE_WI_FI_SETTING_PAGE);
        Intent eulaIntent = new Intent(context, EulaActivity.class);
        // EXCLUDE_FROM_RECENTS keeps the EULA screen out of the recent-apps list once it closes.
        eulaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return PendingIntent.getActivity(context, 0, eulaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getAddTimePendingIntent(Context context) {
        SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_AFTER_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_ON_EXTEND_TIME_BUTTON);
        Intent addTimeIntent = new Intent().setAction(Constants.ACTION_ADD_TIME);
        // The broadcast has no component, so setPackage limits delivery to receivers in this app.
        addTimeIntent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, addTimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getEnableSecureWifiPendingIntent(Context context, Boolean isFromNotificationEnable) {
        if (isFromNotificationEnable) {
            SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_TURN_ON_SECURE_WIFI_NOTIFICATION_SCREEN, SaLogging.EID_SPROTECT_TURN_ON_BUTTON_SECURE_WI_FI_SETTING_PAGE);
        } else {
            SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_SECURE_WIFI_OFF_SETTING_SCREEN, SaLogging.EID_SPROTECT_SECURE_WIFI_OFF_POPUP_ENABLE_BUTTON);
        }
        Intent enableSecureWifiIntent = new Intent();
        enableSecureWifiIntent.setAction(Constants.ACTION_ENABLE_SECURE_WIFI);
        enableSecureWifiIntent.setPackage(context.getPackageName());
        // This extra is true for both values of isFromNotificationEnable.
        enableSecureWifiIntent.putExtra(Constants.EXTRA_FROM_NOTIFICATION, true);
        return PendingIntent.getBroadcast(context, 0, enableSecureWifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String getFormattedTimeRemaining(Context context, long hrs, long mins) {
        // hrs and mins fill the first and second format arguments of the time-remaining string in
        // that order; for example 1 and 30 are passed as 1 then 30.
        return String.format(context.getString(R.string.time_remaining_hrs_mins), hrs, mins);
    }

    private static void createNotificationChannel(String Id, NotificationManager mNotifyMgr, String name, String Description) {
        // Channels exist only from Android O; below that nothing is created and NotificationCompat
        // ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Id, name, importance);
            // Clearing the sound makes every notification on this channel silent, whatever the
            // default importance would otherwise play.
            channel.setSound(null, null);
            channel.setDescription(Description);
            mNotifyMgr.createNotificationChannel(channel);
            Log.d("MFIAppWidget", "HomeFragement - channel created()");
        }
    }
}
