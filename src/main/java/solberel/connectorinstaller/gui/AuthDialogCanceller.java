package solberel.connectorinstaller.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Cancels and closes the AuthDialog when its window is closed.
 */
class AuthDialogCanceller extends WindowAdapter {

    private AuthDialog dialog;

    AuthDialogCanceller(AuthDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.cancel = true;
        dialog.close();
    }
}
