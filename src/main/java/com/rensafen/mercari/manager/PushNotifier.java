/*
 * Builds and posts system notifications for push messages. showNotification registers the channel
 * on Android 8 and later, then wraps the intent and source in a PendingIntent that opens
 * PushIntentActivity. It picks a layout by type: "campaign", "comment", or general for anything
 * else. When a uri is given, the image is downloaded on an io thread and the notification is
 * posted on the main thread; if the download fails, a plain general notification is posted and the
 * error is logged to Crashlytics. Every post takes a fresh id from one shared counter.
 */
package com.rensafen.mercari.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.rensafen.mercari.activity.PushIntentActivity;
import com.rensafen.mercari.util.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Single;

import uk.mercariapp.mercari.R;

public class PushNotifier {

    /**
     * Starts at 1, and getAndIncrement hands each posted notification a distinct id within the
     * process, so a new notification stacks beside earlier ones instead of replacing them.
     */
    public static AtomicInteger nextNotificationId = new AtomicInteger(1);

    public static void showNotification(Context context, String uri, String message, String intent, String source, String type) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8~ only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, hence the version guard; the channel is
            // registered again on every call.
            notificationManager.createNotificationChannels(createChannels());
        }

        PendingIntent contentIntent = createContentIntent(context, intent, source);

        // A null type always gets the general layout without an image, even when uri is set; it is
        // handled before the switch because switching on a null String throws
        // NullPointerException.
        if (type == null) {
            notifyWithNewId(context, buildGeneralNotification(context, null, message, contentIntent));
            return;
        }

        // Without an image URL, the notification is built and posted synchronously on the caller's
        // thread.
        if (Strings.isBlank(uri)) {
            switch (type) {
                case "campaign":
                    notifyWithNewId(context, buildCampaignNotification(context, null, message, contentIntent));
                    break;
                case "comment":
                    notifyWithNewId(context, buildCommentNotification(context, null, message, contentIntent));
                    break;
                default:
                    notifyWithNewId(context, buildGeneralNotification(context, null, message, contentIntent));
                    break;
            }
            return;
        }

        // 通知に画像を表示する必要がある場合
        Single.fromCallable(() -> loadBitmapOrThrow(uri))
                .map(bitmap -> buildNotificationForType(type, context, message, contentIntent, bitmap))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(notification -> postNotification(context, notification),
                        throwable -> showFallbackNotification(context, message, contentIntent, throwable));

    }

    /**
     * fromCallable only accepts Exceptions, while downloadBitmap throws Throwable, so propagate
     * rethrows it unchecked; the error then reaches showFallbackNotification through the
     * subscriber's error handler.
     */
    private static Bitmap loadBitmapOrThrow(String uri) {
        try {
            return PushNotifier.downloadBitmap(uri);
        } catch (Throwable throwable) {
            throw rx.exceptions.Exceptions.propagate(throwable);
        }
    }

    private static Notification buildNotificationForType(String type, Context context, String message, PendingIntent contentIntent, Bitmap bitmap) {
        // Same choice as the synchronous switch above, but with the downloaded bitmap, which may
        // be null if decoding failed; each builder then skips the image.
        switch (type) {
            case "campaign":
                return buildCampaignNotification(context, bitmap, message, contentIntent);
            case "comment":
                return buildCommentNotification(context, bitmap, message, contentIntent);
            default:
                return buildGeneralNotification(context, bitmap, message, contentIntent);
        }
    }

    private static void postNotification(Context context, Notification notification) {
        notifyWithNewId(context, notification);
    }

    /**
     * Drops both the image and the type-specific layout and posts the general text notification; a
     * null throwable message logs as "Notification error:null".
     */
    private static void showFallbackNotification(Context context, String message, PendingIntent contentIntent, Throwable throwable) {
        PushNotifier.notifyWithNewId(context, PushNotifier.buildGeneralNotification(context, null, message, contentIntent));
        Crashlytics.logException(new IllegalStateException("Notification error:" + throwable.getMessage()));
    }

    /**
     * Every builder posts to "general_channel", so the id used here must match theirs; importance
     * is high and badges and lock-screen content are shown.
     */
    public static List<NotificationChannel> createChannels() {
        NotificationChannel mChannel = new NotificationChannel("general_channel", "General", NotificationManager.IMPORTANCE_HIGH);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.setShowBadge(true);

        // Sets whether notifications posted to this channel appear on the lockscreen or not
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return Arrays.asList(mChannel);
    }

    private static Bitmap downloadBitmap(String uri) throws Throwable {
        // Blank or non-http values are rejected before any network work, which sends them to the
        // fallback path.
        if (Strings.isBlank(uri) || Strings.isHttpUrl(uri) == false) {
            throw new Throwable("not url");
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(uri)
                .build();
        // A blocking call, so this must run off the main thread, as the io scheduler in
        // showNotification ensures.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        try {
            if (response.isSuccessful()) {
                // decodeStream reads the whole body before finally closes the response; data it
                // cannot decode yields null rather than an error.
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        } finally {
            response.close();
        }
        // Reached only for non-successful status codes.
        throw new Throwable("image download failed");
    }

    private static void notifyWithNewId(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(nextNotificationId.getAndIncrement(), notification);
    }

    private static Notification buildCampaignNotification(Context context, Bitmap largeIconBitmap, String message, PendingIntent contentIntent) {
        // A null message becomes empty, so the ticker, text and summary never receive null.
        if (message == null) message = "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "general_channel");
        builder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.mercari_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color))
                .setContentText(message)
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_reply, context.getString(R.string.MercariNotificationManager_open_app), contentIntent).build())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // With an image, the expanded view shows it as a big picture with the message as its
        // summary; without one, only the text is shown.
        if (largeIconBitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style
                    .bigPicture(largeIconBitmap)
                    .setSummaryText(message);
            builder.setStyle(style);
        }

        return builder.build();
    }

    private static Notification buildCommentNotification(Context context, Bitmap largeIconBitmap, String message, PendingIntent contentIntent) {
        if (message == null) message = "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "general_channel");
        builder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.mercari_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color))
                .setContentText(message)
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_reply, context.getString(R.string.MercariNotificationManager_reply_to_comment), contentIntent).build())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (largeIconBitmap != null) {
            // Comment notifications show the image only as the large icon, never as an expanded
            // picture.
            builder.setLargeIcon(largeIconBitmap);
        }

        return builder.build();
    }

    @TargetApi(16)
    public static Notification buildGeneralNotification(Context context, Bitmap largeIconBitmap, String message, PendingIntent contentIntent) {
        // Unlike the other two layouts, this one sets DEFAULT_ALL (sound, vibration, lights), uses
        // BigTextStyle so long messages expand, and adds no action button.
        if (message == null) message = "";

        String title = context.getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general_channel");
        builder
                .setContentIntent(contentIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.mercari_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color))
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);

        builder.setStyle(style);

        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap);
        }

        return builder.build();
    }

    public static PendingIntent createContentIntent(Context context, String intent, String source) {
        Intent receiveReceiver = new Intent(context, PushIntentActivity.class);
        receiveReceiver.putExtra("intent", intent);
        receiveReceiver.putExtra("source", source);

        // The request code comes from the current time truncated to int, so each call gets its own
        // PendingIntent; two calls in the same millisecond share a code, and FLAG_UPDATE_CURRENT
        // then puts the later extras on both.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), receiveReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
