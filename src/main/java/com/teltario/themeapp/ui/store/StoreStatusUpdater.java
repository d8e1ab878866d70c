package com.teltario.themeapp.ui.store;

import com.teltario.themeapp.ui.FragmentStatus;

/**
 * Shows the given status in the container; posted to the UI thread by updateStatus.
 */
class StoreStatusUpdater implements Runnable {
    private final StoreContainerFragment container;
    private final FragmentStatus status;

    StoreStatusUpdater(StoreContainerFragment container, FragmentStatus status) {
        this.container = container;
        this.status = status;
    }

    @Override
    public void run() {
        container.switchToStatus(status);
    }
}
