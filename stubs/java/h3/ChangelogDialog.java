// Stand-in for the outside changelog library's dialog (no registry serves it): lists the releases
// of the app's raw changelog resource (res/raw/changelog.xml) from the config's minVersion up.
package h3;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Xml;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.solreno.dynamicrotation.R;

import f3.ChangelogConfig;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ChangelogDialog extends AppCompatDialogFragment {

    public ChangelogDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ChangelogConfig config = requireArguments().getParcelable("builder");
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.changelog_description)
                .setMessage(readReleases(config.minVersion))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The releases with versionCode >= minVersion, in file order (the file lists newest first). */
    private String readReleases(int minVersion) {
        StringBuilder text = new StringBuilder();
        boolean keep = false;
        try (InputStream in = getResources().openRawResource(R.raw.changelog)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("release")) {
                    keep = Integer.parseInt(parser.getAttributeValue(null, "versionCode")) >= minVersion;
                    if (keep) text.append(text.length() > 0 ? "\n\n" : "").append(parser.getAttributeValue(null, "versionName"));
                } else if (keep && parser.getName().equals("item")) {
                    text.append("\n\u2022 ").append(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return text.toString();
    }
}
