/*
 * A modal Swing dialog that asks for a user name and password for a given server. The constructor
 * stacks two rows in a GridBagLayout: a panel showing the server message and the two input fields,
 * then an OK/Cancel button row. It then attaches the listeners, makes OK the default button and
 * packs the window. Because the dialog is modal, a caller's setVisible(true) blocks until close()
 * disposes it. After that the caller reads isCancelled(), getUserName() and getPassword().
 */
package solberel.connectorinstaller.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import solberel.util.RB;

public class AuthDialog extends JDialog {

    private static final String DIALOG_TITLE =
        RB.getString(AuthDialog.class, "Auth.DialogTitle");
    private static final String SERVER_MSG =
        RB.getString(AddConfigDialog.class, 
                     "Auth.ServerNameMsg");
    private static final String USER_NAME_LABEL =
        RB.getString(AddConfigDialog.class, 
                     "Auth.UserNameLabel");
    private static final String PASSWORD_LABEL =
        RB.getString(AddConfigDialog.class, 
                     "Auth.PasswordLabel");

    private static final String OK_BUTTON =
            RB.getString(AuthDialog.class, "Auth.OkButton");
    private static final String CANCEL_BUTTON =
            RB.getString(AuthDialog.class, "Auth.CancelButton");

    private JLabel msgFld;
    private JLabel userNameLbl = new JLabel(USER_NAME_LABEL);
    private JTextField userNameFld = new JTextField(20);

    private JLabel passwordLbl = new JLabel(PASSWORD_LABEL);
    private JPasswordField passwordFld = new JPasswordField(20);

    private JButton okButton = new JButton(OK_BUTTON);
    private JButton cancelButton = new JButton(CANCEL_BUTTON);

    /**
     * Starts false and only the Cancel listener below sets it true, so pressing OK leaves it
     * false; package-private access lets code in this package read or set it directly.
     */
    boolean cancel = false;

    public AuthDialog(Dialog owner, String serverName,
                      String userName, String password) {
        // Passing true makes the dialog modal, so showing it blocks the caller until dispose()
        // runs.
        super(owner, true);
        setTitle(DIALOG_TITLE);
        // Closing through the window frame disposes the dialog; this line itself does not touch
        // the cancel flag.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Container contentPane = getContentPane();
        GridBagLayout rootGrid = new GridBagLayout();
        contentPane.setLayout(rootGrid);
        GridBagConstraints rootCons = new GridBagConstraints();
        rootCons.fill = GridBagConstraints.BOTH;
        // ipady adds 10 pixels to the height of each of the two rows.
        rootCons.ipady = 10;
        rootCons.ipadx = 0;
        rootCons.gridy = 0;

        //Auth info panel
        JPanel authPanel = getAuthPanel(serverName, userName, password);

        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(authPanel, rootCons);
        contentPane.add(authPanel);

        //Button panel
        rootCons.fill = GridBagConstraints.BOTH;
        rootCons.ipady = 10;
        rootCons.ipadx = 0;
        JPanel buttonPanel = getButtonPanel();
        // Moves from row 0 to row 1, which places the button panel below the auth panel.
        rootCons.gridy++;
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(buttonPanel, rootCons);
        contentPane.add(buttonPanel);

        addUIListeners();
  
        // Pressing Enter in either field fires okButton.
        getRootPane().setDefaultButton(okButton);
        // Sizes the window to its contents, so it must run after both panels are added.
        pack();

    }

    public boolean isCancelled() {
        return cancel;
    }

    public String getUserName() {
        return userNameFld.getText();
    }

    public String getPassword() {
        // Returns the password field's contents as a String.
        return passwordFld.getText();
    }

    private JPanel getAuthPanel(String serverName, String userName, String password) {
        JPanel jrunPanel = new JPanel();

        // With a null user name the field stays empty; otherwise it is prefilled and focus is
        // requested on the password field.
        if (userName != null) {
            userNameFld.setText(userName);
            // Puts the caret at the end so that typing appends to the prefilled name; this is
            // skipped when the text is empty.
            if (userNameFld.getText().length() > 0) {
                userNameFld.setCaretPosition(userNameFld.getText().length());
            }
            passwordFld.requestFocus();
        }
        jrunPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 0;

        gbc.gridx = 2;
        // Rows 1 to 3 and columns 1 to 2 are used; GridBagLayout gives the unused row 0 and column
        // 0 no size.
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 10, 10);

        // String concatenation turns a null serverName into the text "null".
        msgFld = new JLabel(SERVER_MSG + " " + serverName);
        jrunPanel.add(msgFld, gbc);

        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(10, 10, 10, 10);
        jrunPanel.add(userNameLbl, gbc);
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 10, 10);
        jrunPanel.add(userNameFld, gbc);
        gbc.gridx = 1;
        gbc.gridy++;
        // A top inset of 0 keeps the gap from doubling, because the user name row above already
        // has a bottom inset of 10.
        gbc.insets = new Insets(0, 10, 10, 10);
        jrunPanel.add(passwordLbl, gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(0, 10, 10, 10);
        jrunPanel.add(passwordFld, gbc);

        return jrunPanel;
    }

    private JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    private void addUIListeners() {
        // The window listener is given this dialog as its argument.
        addWindowListener(new AuthDialogCanceller(this));

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                close();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The flag is set before close(), so it is already true when the caller's blocked
                // setVisible returns.
                cancel = true;
                close();
            }
        });
    }

    final void close() {
        // Only disposes the window; the field values can still be read afterwards through the
        // getters.
        dispose();
    }
}
