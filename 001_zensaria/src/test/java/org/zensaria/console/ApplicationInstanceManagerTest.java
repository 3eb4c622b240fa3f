package org.zensaria.console;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * One console per machine: the first one holds loopback port 44332, a later start tells it to
 * come to the front, and "-stop" tells it to close.
 */
public class ApplicationInstanceManagerTest {

	@AfterClass
	public static void release() {
		ApplicationInstanceManager.stopInstance();
	}

	@Test
	public void laterStartsNotifyTheFirstInstance() throws Exception {
		for (int i = 0; i < 300; i++) { // a console of another developer may hold the port for a while
			try (ServerSocket s = new ServerSocket(ApplicationInstanceManager.SINGLE_INSTANCE_NETWORK_SOCKET, 1, InetAddress.getLoopbackAddress())) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(1000);
			}
		}
		LinkedBlockingQueue<List<Object>> calls = new LinkedBlockingQueue<List<Object>>();
		assertTrue("the first start becomes the instance", ApplicationInstanceManager.registerInstance(false, null));
		ApplicationInstanceManager.setApplicationInstanceListener((close, uri) -> calls.add(Arrays.<Object>asList(close, uri)));

		assertFalse("a second start exits", ApplicationInstanceManager.registerInstance(false, null));
		assertEquals(Arrays.<Object>asList(false, null), calls.poll(10, TimeUnit.SECONDS));
		assertFalse(ApplicationInstanceManager.registerInstance(false, "zensaria://open?item=1#2"));
		assertEquals(Arrays.<Object>asList(false, "zensaria://open?item=1#2"), calls.poll(10, TimeUnit.SECONDS));

		assertFalse("-stop exits", ApplicationInstanceManager.registerInstance(true, null));
		assertEquals(Arrays.<Object>asList(true, null), calls.poll(10, TimeUnit.SECONDS));
	}
}
