/*
 * Applies one of three styles to a theme by the ordinal of the stored theme preference: 0 Classic,
 * 1 Light, 2 Dark. Any other ordinal leaves the theme unchanged, and reordering the enum constants
 * changes the mapping.
 */
package app.permission;

import android.content.Context;
import android.content.res.Resources;

import com.sytetor.zenrador.R;

import app.core.AppPreferences;

public abstract class ThemeHelper {

	public static Resources.Theme applyTheme(Context context, Resources.Theme theme) {
		switch (AppPreferences.getTheme(context).ordinal()) {
			case 0:
				theme.applyStyle(R.style.Theme_ZenraDor_Classic, true);
				break;
			case 1:
				theme.applyStyle(R.style.Theme_ZenraDor_Light, true);
				break;
			case 2:
				theme.applyStyle(R.style.Theme_ZenraDor_Dark, true);
				break;
			default:
		}
		return theme;
	}
}
