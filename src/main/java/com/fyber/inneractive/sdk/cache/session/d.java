/*
 * Runs one session-tracking step while holding the lock in c.c. A NEW_SESSION action replaces c.a
 * with a fresh i_2; any other action bumps one counter in the g_2 entry stored under key b. In
 * both cases it then builds JSON through e_2.a(c) and passes its UTF-8 bytes to o_2.a.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.util.o_2;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class d implements Runnable {

    public final e_2 c;
    public final com.fyber.inneractive.sdk.cache.session.enums.a_2 a;
    public final com.fyber.inneractive.sdk.cache.session.enums.c_2 b;

    public d(e_2 manager, com.fyber.inneractive.sdk.cache.session.enums.a_2 action,
            com.fyber.inneractive.sdk.cache.session.enums.c_2 key) {
        this.c = manager;
        this.a = action;
        this.b = key;
    }

    @Override
    public final void run() {
        // The update and the JSON snapshot share one lock, so other code that locks c.c cannot
        // slip in between them.
        synchronized (c.c) {
            com.fyber.inneractive.sdk.cache.session.enums.a_2 action = a;
            if (action == com.fyber.inneractive.sdk.cache.session.enums.a_2.NEW_SESSION) {
                c.a = new i_2();
            } else {
                i_2 store = c.a;
                // If b has no entry, no counter changes, but the JSON is still rebuilt and
                // written.
                g_2 counters = (g_2) store.a.get(b);
                if (counters != null) {
                    // Each of the first three action kinds has its own counter
                    switch (action.ordinal()) {
                        // The switch uses ordinal(), so reordering the enum's constants would send
                        // counts to different fields.
                        case 0:
                            counters.a += 1;
                            break;
                        case 1:
                            counters.b += 1;
                            break;
                        case 2:
                            counters.c += 1;
                            break;
                        default:
                            break;
                    }
                }
            }

            JSONObject sessionData = e_2.a(c);
            try {
                o_2.a(o_2.a, sessionData.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
            c.getClass();
        }
    }
}
