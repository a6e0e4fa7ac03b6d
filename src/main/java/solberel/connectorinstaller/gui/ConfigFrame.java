package solberel.connectorinstaller.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import solberel.connectorinstaller.CIUtil;
import solberel.connectorinstaller.ConnectorInstaller;
import solberel.connectorinstaller.PropertyFileEditor;
import solberel.connectorinstaller.WebServerInfo;
import solberel.connectorinstaller.WebServerInstaller;
import solberel.util.RB;

/**
 * The main window of the connector installer: the configured web servers
 * (wsconfig.properties), and the buttons to add a configuration, show one,
 * remove or upgrade the selected one, and exit.
 */
public class ConfigFrame extends JFrame {

    private static final String WINDOW_TITLE = RB.getString(ConfigFrame.class, "Config.WindowTitle");
    private static final String LIST_TITLE = RB.getString(ConfigFrame.class, "Config.ListTitle");

    private DefaultListModel listModel = new DefaultListModel();
    JList configList = new JList(listModel);
    private Vector configs = new Vector();   // the WebServerInfo of each entry of the list

    JButton addButton = new JButton(RB.getString(ConfigFrame.class, "Config.AddButton"));
    JButton propertiesButton = new JButton(RB.getString(ConfigFrame.class, "Config.PropertiesButton"));
    JButton removeButton = new JButton(RB.getString(ConfigFrame.class, "Config.RemoveButton"));
    JButton upgradeButton = new JButton(RB.getString(ConfigFrame.class, "Config.UpgradeButton"));
    JButton exitButton = new JButton(RB.getString(ConfigFrame.class, "Config.ExitButton"));

    public ConfigFrame() {
        super(WINDOW_TITLE);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel listPanel = new JPanel(new BorderLayout());
        CIGuiUtil.SetTitledBorder(listPanel, LIST_TITLE);
        configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(configList);
        scroll.setPreferredSize(new Dimension(600, 200));
        listPanel.add(scroll);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 5, 5));
        buttons.add(addButton);
        buttons.add(propertiesButton);
        buttons.add(removeButton);
        buttons.add(upgradeButton);
        buttons.add(exitButton);
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(buttons);

        getContentPane().add(listPanel, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.EAST);
        addUIListeners();
        loadConfigs();
        pack();
    }

    /**
     * Opens the window; the entry point of the GUI.
     */
    public static void run() {
        CIGuiUtil.setUIProperties();
        ConfigFrame frame = new ConfigFrame();
        CIGuiUtil.centerWindow(frame);
        frame.setVisible(true);
    }

    /**
     * Shows the wait cursor while the installer works.
     */
    void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * Adds a configuration to the list.
     *
     * @param host the host of its JRun server
     * @param server its JRun server or cluster
     * @param select whether it becomes the selected entry
     */
    void addConfig(final WebServerInfo wsInfo, final String host, final String server, final boolean select) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addConfig(wsInfo, host, server, select);
                }
            });
            return;
        }
        configs.add(wsInfo);
        listModel.addElement(RB.getString(this, "Config.Entry", wsInfo.getWebServerDisplay(),
                                          wsInfo.formatWebServerDir(), server, host));
        if (select)
            configList.setSelectedIndex(listModel.size() - 1);
    }

    // (re)reads the configurations of wsconfig.properties
    private void loadConfigs() {
        listModel.clear();
        configs.clear();
        try {
            PropertyFileEditor propEditor = new PropertyFileEditor();
            Object[] os;
            while ((os = propEditor.nextFullEntry()) != null)
                addConfig((WebServerInfo) os[0], (String) os[1], (String) os[2], false);
        } catch (Exception e) {
            CIGuiUtil.showWarningMessage(this, e);
        }
    }

    private WebServerInfo getSelectedConfig() {
        int i = configList.getSelectedIndex();
        return (i < 0) ? null : (WebServerInfo) configs.get(i);
    }

    private void addUIListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                CIUtil.exit(ConnectorInstaller.NORMAL_EXIT);
            }
        });

        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                CIUtil.exit(ConnectorInstaller.NORMAL_EXIT);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                AddConfigDialog dlg = new AddConfigDialog(ConfigFrame.this);
                dlg.setLocationRelativeTo(ConfigFrame.this);
                dlg.setVisible(true);
            }
        });

        propertiesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WebServerInfo wsInfo = getSelectedConfig();
                if (wsInfo == null)
                    return;
                AddConfigDialog dlg = new AddConfigDialog(ConfigFrame.this, wsInfo);
                dlg.setLocationRelativeTo(ConfigFrame.this);
                dlg.setVisible(true);
                loadConfigs();
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WebServerInfo wsInfo = getSelectedConfig();
                if (wsInfo == null)
                    return;
                setBusy(true);
                try {
                    WebServerInstaller.createObject(wsInfo).removeConnector();
                } catch (Exception e) {
                    CIGuiUtil.showWarningMessage(ConfigFrame.this, e);
                } finally {
                    setBusy(false);
                    loadConfigs();
                }
            }
        });

        upgradeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WebServerInfo wsInfo = getSelectedConfig();
                if (wsInfo == null)
                    return;
                setBusy(true);
                try {
                    boolean isUpgraded = WebServerInstaller.createObject(wsInfo).upgradeConnector();
                    setBusy(false);
                    CIGuiUtil.showMessage(ConfigFrame.this, RB.getString(ConnectorInstaller.class,
                        isUpgraded ? "CISuccess.Upgrade" : "CISuccess.NoUpgrade",
                        wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
                } catch (Exception e) {
                    setBusy(false);
                    CIGuiUtil.showWarningMessage(ConfigFrame.this, e);
                }
            }
        });
    }
}
