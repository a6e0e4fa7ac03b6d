/*
 * Static helpers for this package's Swing screens. They load package-relative icons, center
 * windows and recursively enable or disable component trees. They also style titled borders in the
 * two theme colors and show confirmation and warning dialogs with localized titles.
 * setUIProperties puts the same colors into the UIManager defaults.
 */
package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import solberel.connectorinstaller.CIUtil;
import solberel.util.RB;

class CIGuiUtil {

    private static final String WARNING_STRING =
        RB.getString(CIGuiUtil.class, "CIGui.Warning");
    private static final String CONFIRM_STRING =
        RB.getString(CIGuiUtil.class, "CIGui.Confirm");

    static ImageIcon getIcon(String fileName) {
        // The package name becomes a path with no trailing slash, so fileName must start with one:
        // "/x.gif" resolves to "solberel/connectorinstaller/gui/x.gif".
        String myPath = CIGuiUtil.class.getPackage().getName().replace('.', '/');
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        URL iconURL = classLoader.getResource(myPath + fileName);
        // Falls back to the system class loader when the context class loader cannot find the
        // resource.
        if (iconURL == null) {
            iconURL = ClassLoader.getSystemResource(myPath + fileName);
        }

        return new ImageIcon(iconURL);
    }

    static void centerWindow(Window win) {
        Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the window's current size, so call it after pack or setSize. A 400x300 window on a
        // 1920x1080 screen goes to (760, 390); a window larger than the screen gets a negative
        // offset.
        int xpos = (screenSize.width - win.getSize().width) / 2;
        int ypos = (screenSize.height - win.getSize().height) / 2;
        win.setLocation(xpos, ypos);
    }

    static void setUIState(Container comp, boolean enable) {
        Component[] allcomps = comp.getComponents();
        for (int i = 0; i < allcomps.length; i++) {
            // Children are handled before the child itself. Every JComponent is a Container, so
            // the whole tree below comp is reached, but comp itself is left unchanged.
            if (allcomps[i] instanceof Container) {
                setUIState((Container)allcomps[i], enable);
            } 
            setTextEnable(allcomps[i], enable);
        }
    }

    static void setTextEnable(Component comp, boolean enable) {
        comp.setEnabled(enable);
        // Text components also switch background, to the system control color when disabled and to
        // white when enabled. Other components only change their enabled state.
        if (comp instanceof JTextComponent && !enable) {
            comp.setBackground(SystemColor.control);
        } else if (comp instanceof JTextComponent) {
            comp.setBackground(Color.white);
        }
    }

    static TitledBorder SetTitledBorder(JPanel panel, String title) {
        Border empty = new LineBorder(getJRunLightColor());

        TitledBorder titled = new TitledBorder(empty, 
            "   " + title + "   ", TitledBorder.LEFT, TitledBorder.TOP);
        titled.setTitleColor(getJRunLightColor());
        Font font = panel.getFont();
        // Bold and two points larger than the panel's font, so 12pt plain becomes 14pt bold.
        Font bigFont = font.deriveFont(Font.BOLD, font.getSize() + 2);
        titled.setTitleFont(bigFont);
        panel.setBorder(titled);
        return titled;
    }

    static Color getJRunColor() {
        return new Color(225, 235, 230);
    }

    static Color getJRunLightColor() {
        return new Color(80, 100, 90);
    }

    static boolean showConfirmationMessage(Component comp, String message) {
        // Returns true only for Yes; No or closing the dialog gives false.
        return JOptionPane.showConfirmDialog(comp, message, CONFIRM_STRING,
                             JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    static void showMessage(Component comp, String message) {
        JOptionPane.showMessageDialog(comp, message);
    }

    static void showWarningMessage(Component comp, String message) {
        if (message == null) {
            message = RB.getString(CIGuiUtil.class, "CIGui.UnknownError");
        }
        JOptionPane.showMessageDialog(comp, message,
                                      WARNING_STRING,
                                      JOptionPane.WARNING_MESSAGE);
    }

    static void showWarningMessage(Component comp, Exception e) {
        String message = null;
        // With debugging on, toString adds the exception class name. Otherwise only the message is
        // shown, and a null message falls back to the localized unknown-error text.
        if (!CIUtil.isDebugEnabled()) {
            message = e.getMessage();
        } else {
            message = e.toString();
        }
        if (message == null) {
            message = RB.getString(CIGuiUtil.class, "CIGui.UnknownError");
        }
        JOptionPane.showMessageDialog(comp, message,
                                      WARNING_STRING,
                                      JOptionPane.WARNING_MESSAGE);
    }

    public static void setUIProperties() {
        // These defaults only reach components whose UI is installed afterwards, so this must run
        // before the screens are built.
        UIManager.put("OptionPane.background", getJRunColor());
        UIManager.put("Panel.background", getJRunColor());
        UIManager.put("Panel.foreground", getJRunLightColor());
        UIManager.put("List.background", getJRunColor());
        UIManager.put("ToolTip.background", SystemColor.info);
    }

}
