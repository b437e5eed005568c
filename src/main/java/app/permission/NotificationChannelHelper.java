/*
 * Sets a NotificationChannel's description; the class exists only from API 26.
 */
package app.permission;

import android.app.NotificationChannel;

public abstract class NotificationChannelHelper {

    static public void applyDescription(NotificationChannel channel, String description) {
		channel.setDescription(description);
	}
}
