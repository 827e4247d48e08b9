/*
 * Stand-in for the host platform: a text per locale id.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public String getItem(String localeId) {
		return get(localeId);
	}

	public void setItem(String localeId, String value) {
		put(localeId, value);
	}
}
