/*
 * A key and value pair with a boolean flag. Equality and hash depend only on key, so pairs with
 * the same key but different values or flags count as equal. For example, ("a","1") equals
 * ("a","2",true), and a null key hashes to 0.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class KeyValue implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String key;
	public String value;
	public boolean flag;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public KeyValue(String key, String value, boolean flag) {
		this.key = key;
		this.value = value;
		this.flag = flag;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof KeyValue) {
			KeyValue other = (KeyValue)o;
			res = this.key.equals(other.key);
		} else {
			res = super.equals(o);
		}
		return res;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
