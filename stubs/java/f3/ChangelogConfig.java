// Stand-in for the outside changelog library's builder settings (no registry serves it).
package f3;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangelogConfig implements Parcelable {
    public boolean enabled;
    public boolean logOnly;
    // false: the dialog always shows.
    public boolean shouldShow;
    // Releases below this versionCode are left out.
    public int minVersion;

    public ChangelogConfig() {
    }

    protected ChangelogConfig(Parcel in) {
        enabled = in.readInt() != 0;
        logOnly = in.readInt() != 0;
        shouldShow = in.readInt() != 0;
        minVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(logOnly ? 1 : 0);
        dest.writeInt(shouldShow ? 1 : 0);
        dest.writeInt(minVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangelogConfig> CREATOR = new Creator<ChangelogConfig>() {
        @Override
        public ChangelogConfig createFromParcel(Parcel in) {
            return new ChangelogConfig(in);
        }

        @Override
        public ChangelogConfig[] newArray(int size) {
            return new ChangelogConfig[size];
        }
    };
}
