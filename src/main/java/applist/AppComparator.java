package applist;

import java.util.Comparator;

/**
 * Orders apps by label, ignoring case.
 */
public class AppComparator implements Comparator<AppItem> {

    @Override
    public int compare(AppItem a, AppItem b) {
        return a.label.compareToIgnoreCase(b.label);
    }
}
