/*
 * Callers set the public fields and flags, then call build. build copies the icon, title, content
 * and delete intents, local-only, timestamp and visibility into the wrapped
 * NotificationCompat.Builder, adds the big-text style when one is set, and ORs the collected flags
 * onto the result.
 */
package notifycompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Collects a notification's parts and builds it through NotificationCompat. notification holds the
 * icon, the delete intent and the flags.
 */
public final class NotificationBuilder {
    public final NotificationCompat.Builder builder;
    /**
     * A plain Notification that only holds the icon, deleteIntent and flags; build returns a
     * different object.
     */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public PendingIntent contentIntent;
    public LongTextStyle style;
    public boolean localOnly;
    /**
     * The timestamp is shown unless a caller clears this.
     */
    public boolean showWhen = true;
    /**
     * Left at 0, this equals NotificationCompat.VISIBILITY_PRIVATE.
     */
    public int visibility;

    public NotificationBuilder(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId);
    }

    public static CharSequence limitLength(CharSequence text) {
        // Texts over 5120 characters are cut to their first 5120. Null and shorter texts come back
        // unchanged.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public final void setStyle(LongTextStyle style) {
        this.style = style;
    }

    public final void addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
    }

    public final void addFlag(int flag) {
        notification.flags |= flag;
    }

    public final Notification build() {
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setLocalOnly(localOnly)
                .setShowWhen(showWhen)
                .setVisibility(visibility);
        if (style != null) {
            // Only bigText is taken from the style.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        // Flags are merged after build rather than replaced, so the ones NotificationCompat set
        // stay on the result alongside the collected ones.
        built.flags |= notification.flags;
        return built;
    }
}
