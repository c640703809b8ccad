/*
 * Describes one menu entry by id, key, name, icon, group and URL, with an optional per-user
 * MenuUserConfig.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class Menu implements Serializable {
    private static final long serialVersionUID = 1L;

    public String menuId;
    public String menuKey;
    public String menuName;
    public String menuType;
    public int menuNew;  // bool
    public int menuNewline; // bool
    public String menuIcon;
    public String menuGroup;
    public String menuUrl;
    public String summary;
    public int menuIconRes;

    public MenuUserConfig userConfig;

    public Menu() {
    }

    public Menu(String menuId, String menuName) {
        super();
        this.menuId = menuId;
        this.menuName = menuName;
    }

    /**
     * Builds an entry from an icon value and a name only; menuId stays null, unlike the (menuId,
     * menuName) constructor.
     */
    public Menu(int menuIconRes, String menuName) {
        super();
        this.menuName = menuName;
        this.menuIconRes = menuIconRes;
    }
}
