package solberel.connectorinstaller.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the AuthDialog when its window is closed.
 */
class AuthDialogClosure extends WindowAdapter {

    private AuthDialog dialog;

    AuthDialogClosure(AuthDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
