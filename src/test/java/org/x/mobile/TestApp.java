package org.x.mobile;

import org.greenrobot.eventbus.EventBus;
import org.x.socket.SocketClient;

/** App as the tests run it: Robolectric ends every test with onTerminate, where App would exit the JVM. */
public class TestApp extends App {
	/**
	 * super is never called; only the event bus registration and the open socket are released.
	 */
	@Override
	public void onTerminate() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (SocketClient.self != null) {
			SocketClient.self.close();
		}
	}
}
