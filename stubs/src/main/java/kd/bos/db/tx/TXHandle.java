/*
 * Stand-in for the host platform: a transaction scope. Statements autocommit, so it only records a
 * rollback request.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	private boolean rollback;

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
	}
}
