/*
 * Handler that can be paused: while paused, messages the subclass chooses to defer are copied into
 * a queue and all others are dropped. resume replays the queue in arrival order through
 * sendMessage, and while running every message goes straight to processMessage.
 */
package com.sytetor.zenrador.ui;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public abstract class PausableHandler extends Handler {
	final Vector deferredMessages;
	private boolean paused;

	public PausableHandler() {
		this.deferredMessages=new Vector();
	}

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			if (shouldDefer(msg)) {
				Message dupe=new Message();
				dupe.copyFrom(msg);
				this.deferredMessages.add(dupe);
			}
		} else {
			processMessage(msg);
		}
	}

	public final void pause() {
		this.paused=true;
	}

	public final void resume() {
		this.paused=false;
		while (deferredMessages.size()>0) {
			Message msg=(Message)deferredMessages.elementAt(0);
			deferredMessages.removeElementAt(0);
			this.sendMessage(msg);
		}
	}

	protected abstract void processMessage(Message msg);

	protected abstract boolean shouldDefer(Message msg);
}
