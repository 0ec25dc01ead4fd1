/*
 * Runnable that logs a debug message through LoggerHelper, using the given fragment's activity,
 * saying 4K resolution seems unsupported.
 */
package tv.vhx.tv.player;

import tv.vhx.util.LoggerHelper;

class Unsupported4kLogger implements Runnable {

    final PlaybackOverlayFragment fragment;

    Unsupported4kLogger(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LoggerHelper.debugLog(fragment.getActivity(), "4K resolution doesn't seems to be supported");
    }
}
