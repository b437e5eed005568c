package net.saik0.android.unifiedpreference;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UnifiedPreference library (not served), over the platform PreferenceActivity.
 * The header xml given to setHeaderRes is a preference-headers list; each header names its fragment
 * and, in a preferenceRes attribute (no namespace), the preference xml of its screen. On a single
 * pane every screen is listed under its header's title; on two panes the headers show and each
 * UnifiedPreferenceFragment loads its screen.
 */
@SuppressWarnings("deprecation")
public class UnifiedPreferenceActivity extends PreferenceActivity {
    static final String PREFERENCE_RES = "preferenceRes";
    private int headerRes;

    public void setHeaderRes(int headerRes) {
        this.headerRes = headerRes;
    }

    public boolean isSinglePane() {
        return !onIsMultiPane();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSinglePane()) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            setPreferenceScreen(screen);
            for (Header header : readHeaders()) {
                PreferenceCategory category = new PreferenceCategory(this);
                category.setTitle(header.getTitle(getResources()));
                screen.addPreference(category);
                addPreferencesFromResource(header.fragmentArguments.getInt(PREFERENCE_RES));
            }
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        if (!isSinglePane()) {
            target.addAll(readHeaders());
        }
    }

    /** The headers, each with its preferenceRes in its fragment arguments. */
    private List<Header> readHeaders() {
        List<Header> headers = new ArrayList<>();
        loadHeadersFromResource(headerRes, headers);
        try (XmlResourceParser parser = getResources().getXml(headerRes)) {
            int index = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "header".equals(parser.getName())) {
                    Header header = headers.get(index++);
                    if (header.fragmentArguments == null) header.fragmentArguments = new Bundle();
                    header.fragmentArguments.putInt(PREFERENCE_RES, parser.getAttributeResourceValue(null, PREFERENCE_RES, 0));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        return headers;
    }
}
