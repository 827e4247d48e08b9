/*
 * Stand-in for the host platform: the current request's user and account, set by the host.
 */
package kd.bos.context;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
	private String userId;
	private String accountId;

	public static RequestContext get() {
		return CURRENT.get();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCurrUserId() {
		return Long.parseLong(userId);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
