// Stand-in for the PictureSelector library's RxPermissions Permission (not on a registry): whether the
// app holds a runtime permission.
package com.luck.picture.lib.permissions;

public class Permission {
    /**
     * Only the grant flag is kept here. The Permission of RxPermissions also holds the
     * permission's name and whether a rationale should be shown.
     */
    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
