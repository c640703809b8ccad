/*
 * Describes one role a user holds: id, name, description, key and a system flag. Roles compare
 * equal by roleId.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class UserRoleInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String roleId;
	public String roleName;
	public String roleDescription;
	public String roleKey;
	public boolean isSys;

	/**
	 * Any other UserRoleInfo with the same roleId counts as equal, whatever its name or key.
	 * Non-role objects fall back to Object.equals, which is identity.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean b = false;
		if (obj instanceof UserRoleInfo) {
			UserRoleInfo role = (UserRoleInfo) obj;
			b = this.roleId.equals(role.roleId);
		} else {
			b = super.equals(obj);
		}
		return b;
	}

}
