/*
 * Holds one user's setting for a menu, a visibility flag and a sort order, keyed by menuId.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class MenuUserConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String menuId;
    public String menuName;
    public int menuConfigVisable; // bool
    public int menuConfigOrderby;
    public String userId;

    public MenuUserConfig() {
    }

    public MenuUserConfig(String menuId, String menuName,
                          int menuConfigVisable, int menuConfigOrderby) {
        super();
        this.menuId = menuId;
        this.menuName = menuName;
        this.menuConfigVisable = menuConfigVisable;
        this.menuConfigOrderby = menuConfigOrderby;
    }

    /**
     * Equality uses menuId alone, so two configs that differ in visibility, order or userId still
     * count as equal; any other type, or null, gives false through Object.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof MenuUserConfig) {
            MenuUserConfig info = (MenuUserConfig) object;
            return this.menuId.equals(info.menuId);
        }
        return super.equals(object);
    }
}
