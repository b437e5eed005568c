package app.permission;

import android.content.Context;
import android.content.res.Resources;

import app.core.AppPreferences;

public abstract class ThemeHelper {

	/**
	 * Picks a style by the theme's ordinal, so reordering that enum changes the mapping. Any other
	 * ordinal leaves the theme unchanged.
	 */
	public static Resources.Theme applyTheme(Context context, Resources.Theme theme) {
		switch (AppPreferences.getTheme(context).ordinal()) {
			case 0:
				theme.applyStyle(2131951911, true);
				break;
			case 1:
				theme.applyStyle(2131951952, true);
				break;
			case 2:
				theme.applyStyle(2131951930, true);
				break;
			default:
		}
		return theme;
	}
}
