package org.zensaria.ui.view.swing;

/**
 * Exception indicating that System tray is not supported on the running platform.
 */
public class SystemTrayNotSupportedException extends Exception {
    private static final long serialVersionUID = 7787403518859895746L;

    /**
     * Thrown by ZensariaFrameView.getSystemTrayView, even on a supported platform, when no tray
     * view was created.
     */
    public SystemTrayNotSupportedException() {
        super();
    }

    public SystemTrayNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemTrayNotSupportedException(String message) {
        super(message);
    }

    public SystemTrayNotSupportedException(Throwable cause) {
        super(cause);
    }

}
