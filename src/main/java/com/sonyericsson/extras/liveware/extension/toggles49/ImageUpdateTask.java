package com.sonyericsson.extras.liveware.extension.toggles49;

/**
 * Task that refreshes the info icon image of the control.
 */
class ImageUpdateTask implements Runnable {
    
    final GalleryController control;
    
    ImageUpdateTask(final GalleryController control) {
        this.control = control;
    }

    @Override
    public void run() {
        // Skips the refresh while the control is inactive, so a task that runs after deactivation
        // sends nothing.
        if (control.active) {
                // Refresh image.
                control.sendImage(R.id.infoicon1,
                        control.createSignalBarsIcon());
        }
    }
    
}
