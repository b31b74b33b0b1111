/*
 * Deferred call to syncState on the drawer fragment's drawerToggle. The toggle must already exist
 * by the time this runs.
 */
package com.torberia.campus_md;

/**
 * Syncs the state of the navigation drawer toggle.
 */
class SyncStateRunnable implements Runnable {

    final NavigationDrawerFragment drawer;

    SyncStateRunnable(NavigationDrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        this.drawer.drawerToggle.syncState();
    }
}
