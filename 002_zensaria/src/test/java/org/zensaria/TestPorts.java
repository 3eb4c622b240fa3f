package org.zensaria;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The server's ports are fixed. A test that starts it first waits until no other process (a server
 * that is ending, another test run on the same machine) holds them.
 */
public class TestPorts {

	public static void waitForFreePorts(int... ports) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 180_000;
		for (int port : ports) {
			while (true) {
				try (ServerSocket probe = new ServerSocket(port)) {
					break;
				} catch (IOException busy) {
					if (System.currentTimeMillis() > deadline) {
						fail("port " + port + " stays busy");
					}
					Thread.sleep(1000);
				}
			}
		}
	}
}
