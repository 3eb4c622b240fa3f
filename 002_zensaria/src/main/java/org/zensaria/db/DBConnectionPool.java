package org.zensaria.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of JDBC connections to one database URL. Idle connections are reused, new ones are opened
 * with DriverManager while fewer than the maximum are open, and a caller waits for a returned
 * connection when the pool is exhausted.
 */
public class DBConnectionPool {

	private static final Logger log = LoggerFactory.getLogger(DBConnectionPool.class);

	private final String name;
	private final String url;
	private final int maxConnections;

	/**
	 * Idle connections, the most recently returned one first.
	 */
	private final LinkedList<Connection> freeConnections = new LinkedList<Connection>();
	/**
	 * Connections opened by this pool and not closed yet, whether idle or checked out, plus the
	 * ones being opened.
	 */
	private int openConnections = 0;

	public DBConnectionPool(String name, String url, int maxConnections) {
		this.name = name;
		this.url = url;
		this.maxConnections = maxConnections;
	}

	/**
	 * Checks out a connection with the given auto-commit mode. An idle connection that is closed
	 * or no longer valid is dropped and another one is taken. When all maxConnections are in use,
	 * it waits up to timeout milliseconds for one to be returned, then throws SQLException.
	 * Failures to open a connection are thrown as they are.
	 */
	public Connection getConnection(long timeout, boolean autoCommit) throws SQLException {
		long deadline = System.currentTimeMillis() + timeout;
		Connection con = null;
		while (con == null) {
			boolean openNew = false;
			synchronized (this) {
				while (freeConnections.isEmpty() && openConnections >= maxConnections) {
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						throw new SQLException(String.format("Timed out after %s ms waiting for a connection from pool %s", timeout, name));
					}
					try {
						wait(remaining);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new SQLException(String.format("Interrupted while waiting for a connection from pool %s", name), e);
					}
				}
				if (!freeConnections.isEmpty()) {
					con = freeConnections.removeFirst();
				} else {
					// The slot is reserved here; the connection is opened outside the lock.
					openConnections++;
					openNew = true;
				}
			}
			if (openNew) {
				con = openConnection();
			} else if (!isUsable(con)) {
				log.debug(String.format("Dropping closed or invalid connection from pool %s", name));
				closeConnection(con);
				con = null;
			}
		}
		try {
			con.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			closeConnection(con);
			throw e;
		}
		return con;
	}

	/**
	 * Returns a checked out connection to the pool. Null is ignored, and a closed connection is
	 * dropped.
	 */
	public void freeConnection(Connection con) {
		if (con == null) {
			return;
		}
		boolean closed;
		try {
			closed = con.isClosed();
		} catch (SQLException e) {
			closed = true;
		}
		if (closed) {
			closeConnection(con);
			return;
		}
		synchronized (this) {
			if (!freeConnections.contains(con)) {
				freeConnections.addFirst(con);
			}
			notifyAll();
		}
	}

	/**
	 * Closes all idle connections. Connections checked out at this time are not touched; they
	 * are dropped later if they come back closed.
	 */
	public synchronized void release() {
		log.debug(String.format("Releasing %s idle connections of pool %s", freeConnections.size(), name));
		for (Connection con : freeConnections) {
			try {
				con.close();
			} catch (SQLException e) {
				log.debug(String.format("Cannot close connection of pool %s: %s", name, e.getMessage()));
			}
		}
		openConnections -= freeConnections.size();
		freeConnections.clear();
		notifyAll();
	}

	private Connection openConnection() throws SQLException {
		try {
			Connection con = DriverManager.getConnection(url);
			log.debug(String.format("Opened new connection for pool %s", name));
			return con;
		} catch (SQLException | RuntimeException e) {
			slotFreed();
			throw e;
		}
	}

	private boolean isUsable(Connection con) {
		try {
			return !con.isClosed() && con.isValid(1);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Closes a connection that leaves the pool and frees its slot.
	 */
	private void closeConnection(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			log.debug(String.format("Cannot close connection of pool %s: %s", name, e.getMessage()));
		}
		slotFreed();
	}

	private synchronized void slotFreed() {
		if (openConnections > 0) {
			openConnections--;
		}
		notifyAll();
	}
}
