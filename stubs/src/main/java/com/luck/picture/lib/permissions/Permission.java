// Stand-in for the PictureSelector library's RxPermissions Permission (not on a registry): the name of
// a runtime permission and whether the app holds it.
package com.luck.picture.lib.permissions;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
