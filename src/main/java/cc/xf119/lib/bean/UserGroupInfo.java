/*
 * Serializable user group whose equality depends on groupId alone, so name and description are
 * ignored.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class UserGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String groupId;
	public String groupName;
	public String groupDescription;
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if(o instanceof UserGroupInfo){
			UserGroupInfo c = (UserGroupInfo) o;
			// The receiver's groupId is dereferenced here, so it must be non-null.
			b = this.groupId.equals(c.groupId);
		}else{
			b = super.equals(o);
		}
		return b;
	}
}
