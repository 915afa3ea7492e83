// Stand-in for Sileria's Timer: calls the listener on the main thread every delay ms from start()
// until stop().
package com.sileria.android;

import android.os.Handler;
import android.os.Looper;

import com.sileria.android.event.ActionListener;

public class Timer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int delay;
	private final ActionListener listener;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			listener.onAction();
			// The listener may have stopped the timer; otherwise the next call is armed.
			if (running) {
				handler.postDelayed(this, delay);
			}
		}
	};

	public Timer(int delay, ActionListener listener) {
		this.delay = delay;
		this.listener = listener;
	}

	/** Starts (or restarts) counting from now. */
	public void start() {
		handler.removeCallbacks(tick);
		running = true;
		handler.postDelayed(tick, delay);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
