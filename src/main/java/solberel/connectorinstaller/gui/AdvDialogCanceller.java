package solberel.connectorinstaller.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the AdvDialog's window cancels it, as its Cancel button does.
 */
class AdvDialogCanceller extends WindowAdapter {

    private AdvDialog dialog;

    AdvDialogCanceller(AdvDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.close();
    }
}
