package appstate;

import androidx.activity.result.c_2;

public final class AppState extends c_2 {

	public static volatile AppState instance;
	/**
	 * Double-checked locking; volatile makes a thread that reads a non-null instance also see it
	 * fully constructed.
	 */
	public static AppState getInstance() {
		AppState result = instance;
		if (result == null) { // if instance is not initialized, lock
			synchronized (AppState.class) {
				if (instance == null) {  // if still not initialized, init and store in var inside lock
					instance = new AppState();
					result = instance;
				} else { // if is initialized, just store in var
					result = instance;
				}
			}
		}
		return result;
	}
	
	public StateStore store = new StateStore();
	
	public final boolean isReady() {
		return store.isReady();
	}
}
