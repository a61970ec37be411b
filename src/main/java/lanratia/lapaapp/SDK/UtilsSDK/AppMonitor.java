/*
 * Tracks whether the app process is in the foreground or background and passes each change on to
 * registered listeners. start creates one shared instance and adds the listener. Only on its first
 * call does it also start a NetworkMonitor, subscribe the instance to process lifecycle events and
 * post checkTask for one second later. ON_START and ON_STOP lead to enterForeground and
 * enterBackground. These change the static state and notify listeners only when the state actually
 * flips, so repeated events fire no callbacks.
 */
package lanratia.lapaapp.SDK.UtilsSDK;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import lanratia.lapaapp.NetworkCallback;
import lanratia.lapaapp.NetworkMonitor;
import lanratia.lapaapp.StringUtils;

public class AppMonitor implements LifecycleObserver {
	/**
	 * Static and shared by the whole process; it starts as background, so the first ON_START
	 * notifies listeners.
	 */
	public static int state = AppMonitor.STATE_BACKGROUND;

	public static final int STATE_BACKGROUND = 0;
	public static final int STATE_FOREGROUND = 1;

	public static final String TAG = StringUtils.builder("Lapa/").append(AppMonitor.class.getPackage().getName()).append("/").append(AppMonitor.class.getSimpleName()).toString();

	public static AppMonitor instance = null;
	public static Handler handler = new Handler(Looper.getMainLooper());

	public NetworkMonitor networkMonitor = null;

	public ArrayList<Listener> listeners = new ArrayList<>();

	public static AppMonitor getInstance() {
		return instance;
	}

	/**
	 * Runs the same guarded transition as a lifecycle event, so calling it while already in
	 * background does nothing.
	 */
	public static void forceBackground(AppMonitor instance) {
		instance.enterBackground();
	}

	public static void forceForeground(AppMonitor instance) {
		instance.enterForeground();
	}

	public static void start(Application context, Listener listener) {
		if (instance == null) instance = new AppMonitor();

		instance.listeners.add(listener);

		// A null monitor marks the first call; later calls only add their listener, which gets no
		// callback until the state next changes.
		if (instance.networkMonitor == null) {
			instance.networkMonitor = new NetworkMonitor(context);

			instance.networkMonitor.addCallback(new NetworkCallback());
			instance.networkMonitor.start();

			ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);

			handler.postDelayed(instance.checkTask, 1_000);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppDidEnterForeground() {
		enterForeground();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppDidEnterBackground() {
		enterBackground();
	}

	private void enterForeground() {
		if (state == STATE_BACKGROUND) {
			// Reads checkTask and listeners from the static instance rather than this, and cancels
			// the pending check once a real transition happens.
			handler.removeCallbacks(instance.checkTask);
			state = STATE_FOREGROUND;

			for (Listener listener : instance.listeners) {
				listener.onForeground();
			}
		}
	}

	private void enterBackground() {
		if (state == STATE_FOREGROUND) {
			handler.removeCallbacks(instance.checkTask);
			state = STATE_BACKGROUND;

			for (Listener listener : instance.listeners) {
				listener.onBackground();
			}
		}
	}

	public final Runnable checkTask = () -> {
		if (state == STATE_FOREGROUND) {
			enterForeground();
		} else {
			enterBackground();
		}
	};

	public abstract static class Listener {
		public abstract void onBackground();

		public abstract void onForeground();
	}
}
