package notifycompat;

/**
 * Big-text style: the text shown when the notification is expanded.
 */
public final class LongTextStyle {
    public CharSequence bigText;
}
