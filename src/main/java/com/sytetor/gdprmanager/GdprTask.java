package com.sytetor.gdprmanager;

/**
 * A task queued until consent for its permission key is known.
 */
class GdprTask {
    Runnable runnable;
    String permissionKey;

    GdprTask(Runnable r, String permissionKey) {
        this.runnable = r;
        this.permissionKey = permissionKey;
    }
}
