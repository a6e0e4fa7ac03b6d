/*
 * Builds a modal dialog that edits the advanced connector settings held in a WebServerInfo and
 * writes them back when OK is pressed. Verbose logging and apialloc are always shown. For IIS
 * without ColdFusion it adds a filter-or-mappings choice with an editable extension list, and for
 * Apache it adds binary and script path fields. The constructor builds the panels first and
 * attaches listeners afterwards, because addUIListeners decides which panels exist by checking
 * their fields for null. OK stops at the first path that wsInfo rejects and leaves the dialog
 * open. Cancel disposes the dialog without writing anything.
 */
package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.IISWebSites;
import solberel.connectorinstaller.WebServerInfo;
import solberel.util.RB;

public class AdvDialog extends JDialog 
{
  private static final String DIALOG_TITLE = RB.getString(AdvDialog.class, "Adv.DialogTitle");
  private static final String ADVANCED_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.AdvancedPanelTitle");
  private static final String IIS_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.IISPanelTitle");
  private static final String APACHE_PANEL_TITLE = RB.getString(AdvDialog.class, "Adv.ApachePanelTitle");
  private static final String APACHE_BIN_FILE_LABEL = RB.getString(AdvDialog.class, "Adv.ApacheBinFileLabel");
  private static final String APACHE_BIN_FILE_PROMPT = RB.getString(AdvDialog.class, "Adv.ApacheBinFilePrompt");
  private static final String APACHE_SCRIPT_FILE_LABEL = RB.getString(AdvDialog.class, "Adv.ApacheScriptFileLabel");
  private static final String APACHE_SCRIPT_FILE_PROMPT = RB.getString(AdvDialog.class, "Adv.ApacheScriptFilePrompt");
  /**
   * This title, the file dialog button text and the choose-file button text are looked up with
   * AddConfigDialog as the bundle class, not this class.
   */
  private static final String FILE_DIALOG_TITLE = RB.getString(AddConfigDialog.class, "Adv.FileDialogTitle");
  private static final String FILE_DIALOG_BUTTON = RB.getString(AddConfigDialog.class, "Adv.FileDialogButton");
  private static final String FILTER_LABEL = RB.getString(AdvDialog.class, "Adv.FilterLabel");
  private static final String MAPPINGS_LABEL = RB.getString(AdvDialog.class, "Adv.MappingsLabel");
  private static final String EXTENSION_LABEL = RB.getString(AdvDialog.class, "Adv.ExtensionLabel");
  private static final String VERBOSE_LABEL = RB.getString(AdvDialog.class, "Adv.VerboseLabel");
  private static final String APIALLOC_LABEL = RB.getString(AdvDialog.class, "Adv.ApiallocLabel");

  private static final String ADD_BUTTON = RB.getString(AdvDialog.class, "Adv.AddButton");
  private static final String DELETE_BUTTON = RB.getString(AdvDialog.class, "Adv.DeleteButton");
  private static final String OK_BUTTON = RB.getString(AdvDialog.class, "Adv.OkButton");
  private static final String CANCEL_BUTTON = RB.getString(AdvDialog.class, "Adv.CancelButton");
  private static final String APACHE_CHOOSE_FILE_BUTTON = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");

  private JRadioButton filterButton;
  private JRadioButton mappingsButton;

  private JTextField apacheBinPathFld;
  private JButton apacheBinChooseFileButton;
  private JTextField apacheScriptPathFld;
  private JButton apacheScriptChooseFileButton;

  /**
   * Holds the data behind extensionsList and is replaced with wsInfo's vector in
   * getIISMappingsPanel. The list is given this vector again through setListData after every edit,
   * because the JList built from the first vector is not told about later changes to it.
   */
  private Vector extensionsVector = new Vector();
  private JList extensionsList = new JList(extensionsVector);
  private JScrollPane extensionsListScroll = new JScrollPane(extensionsList);
  private JTextField extensionsFld = new JTextField(12);
  private JCheckBox verboseCheckBox = new JCheckBox(VERBOSE_LABEL);
  private JCheckBox apiallocCheckBox = new JCheckBox(APIALLOC_LABEL);
  private JButton okButton = new JButton(OK_BUTTON);
  private JButton cancelButton = new JButton(CANCEL_BUTTON);

  private JButton addExtensionButton = new JButton(ADD_BUTTON);
  private JButton deleteExtensionButton = new JButton(DELETE_BUTTON);

  /**
   * Stays null unless the IIS panel was built. The OK handler uses that null check to know whether
   * IIS settings were shown and should be saved.
   */
  JPanel iisMappingsPanel;

  private WebServerInfo wsInfo;
  private JFileChooser chooser;

  /**
   * The dialog is modal to its owner. The chooser is supplied by the caller and is reconfigured
   * before each use.
   */
  public AdvDialog(Dialog owner, WebServerInfo wsInfo, JFileChooser chooser) {
    super(owner, true);
    setTitle(DIALOG_TITLE);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.wsInfo = wsInfo;
    this.chooser = chooser;

    Container contentPane = getContentPane();
    GridBagLayout rootGrid = new GridBagLayout();
    contentPane.setLayout(rootGrid);
    GridBagConstraints rootCons = new GridBagConstraints();
    rootCons.fill = GridBagConstraints.BOTH;
    rootCons.ipady = 10;  //spacing within the panel
    rootCons.ipadx = 0;  //spacing within the panel

    // Rows go top to bottom: the advanced panel in row 0, an optional IIS or Apache panel next,
    // then the buttons.
    rootCons.gridy = 0;

    JPanel advPanel = getAdvancedPropertiesPanel();
    rootCons.anchor = GridBagConstraints.EAST;
    rootGrid.setConstraints(advPanel, rootCons);
    contentPane.add(advPanel);

    if (wsInfo.getWebServer().equals("IIS")) {
      // no IIS options are shown for ColdFusion
      if (wsInfo.isColdFusion() == false) {
        JPanel iisPanel = getIISPropertiesPanel();
        // This call must come after getIISPropertiesPanel, because it works on the
        // iisMappingsPanel field that the call sets. The mappings controls start enabled only when
        // wsInfo is not using the filter.
        enableMappingsPanel(wsInfo.getUseIISFilter() == false);
        rootCons.gridy++;
        rootCons.anchor = GridBagConstraints.EAST;
        rootGrid.setConstraints(iisPanel, rootCons);
        contentPane.add(iisPanel);
      }
    } else if (wsInfo.getWebServer().equals("Apache")) {
      JPanel apachePanel = getApachePropertiesPanel();
      rootCons.gridy++;
      rootCons.anchor = GridBagConstraints.EAST;
      rootGrid.setConstraints(apachePanel, rootCons);
      contentPane.add(apachePanel);
    }

    rootCons.fill = GridBagConstraints.BOTH;
    rootCons.ipady = 10;  //spacing within the panel
    rootCons.ipadx = 0;  //spacing within the panel

    JPanel buttonPanel = getButtonPanel();
    rootCons.gridy++;
    rootCons.anchor = GridBagConstraints.EAST;
    rootGrid.setConstraints(buttonPanel, rootCons);
    contentPane.add(buttonPanel);

    // Listeners are attached only after every panel exists, so the null checks inside
    // addUIListeners reflect which server panel was built.
    addUIListeners();
    // Pressing Enter fires OK only when focus is not in a text field that has its own action
    // listener, such as the extension field or the Apache path fields.
    getRootPane().setDefaultButton(okButton);
    pack();
  }

  private JPanel getAdvancedPropertiesPanel() {
    JPanel advPanel = new JPanel();
    CIGuiUtil.SetTitledBorder(advPanel, ADVANCED_PANEL_TITLE);

    advPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // Both checkboxes share one constraints object; the second only moves down one row.
    verboseCheckBox.setSelected(wsInfo.getVerboseLogging());
    verboseCheckBox.setBackground(CIGuiUtil.getJRunColor());
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 3;
    gbc.weightx = 100.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(0, 20, 0, 10);
    advPanel.add(verboseCheckBox, gbc);

    apiallocCheckBox.setSelected(wsInfo.getApialloc());
    apiallocCheckBox.setBackground(CIGuiUtil.getJRunColor());
    gbc.gridy ++;
    advPanel.add(apiallocCheckBox, gbc);

    return advPanel;
  }

  private JPanel getIISPropertiesPanel() {
    JPanel iisPanel = new JPanel();
    CIGuiUtil.SetTitledBorder(iisPanel, IIS_PANEL_TITLE);
    iisPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    JPanel radioPanel = getIISRadioButtons();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(0, 20, 5, 0);
    iisPanel.add(radioPanel, gbc);

    iisMappingsPanel = getIISMappingsPanel();
    gbc.gridy = 2;
    gbc.insets = new java.awt.Insets(0, 0, 0, 0);
    iisPanel.add(iisMappingsPanel, gbc);

    return iisPanel;
  }

  private JPanel getIISRadioButtons() {
    JPanel radioPanel = new JPanel();
    // On IIS6 only the mappings button is created and filterButton stays null. On IIS6, if wsInfo
    // uses the filter, no button starts selected. The action commands "true" and "false" are
    // parsed by RadioListener.
    boolean filterOption = (IISWebSites.isIIS6() == false);
    if (filterOption) {
      filterButton = new JRadioButton(FILTER_LABEL);
      filterButton.setActionCommand("true");
      filterButton.setSelected(wsInfo.getUseIISFilter());
      filterButton.setBackground(CIGuiUtil.getJRunColor());
    }

    mappingsButton = new JRadioButton(MAPPINGS_LABEL);
    mappingsButton.setActionCommand("false");
    mappingsButton.setSelected(wsInfo.getUseIISFilter() == false);
    mappingsButton.setBackground(CIGuiUtil.getJRunColor());

    //Group the radio buttons.
    ButtonGroup group = new ButtonGroup();
    if (filterOption) {
      group.add(filterButton);
    }
    group.add(mappingsButton);

    //Register a listener for the radio buttons.
    RadioListener myListener = new RadioListener();
    if (filterOption) {
      filterButton.addActionListener(myListener);
    }
    mappingsButton.addActionListener(myListener);

    radioPanel.setLayout(new GridLayout(0, 1));
    if (filterOption) {
      radioPanel.add(filterButton);
    }
    radioPanel.add(mappingsButton);
    return radioPanel;
  }

  private JPanel getIISMappingsPanel() {
    JPanel iisMappingsPanel = new JPanel();
    iisMappingsPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    // The list spans rows 2 and 3; the text field and the Add and Delete buttons share row 4 in
    // columns 1 to 3.
    gbc.gridy = 2;
    gbc.gridheight = 2;
    gbc.insets = new java.awt.Insets(0, 20, 10, 20);

    iisMappingsPanel.add(extensionsListScroll, gbc);

    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.insets = new java.awt.Insets(0, 20, 0, 0);
    iisMappingsPanel.add(extensionsFld, gbc);

    gbc.gridx = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new java.awt.Insets(0, 10, 0, 0);
    iisMappingsPanel.add(addExtensionButton, gbc);

    gbc.gridx = 3;
    gbc.insets = new java.awt.Insets(0, 10, 0, 20);
    iisMappingsPanel.add(deleteExtensionButton, gbc);

    // Replaces the initial empty vector with wsInfo's mappings. setListData is needed because the
    // list was built on the old vector.
    extensionsVector = wsInfo.getAllMappingsVector();
    extensionsList.setListData(extensionsVector);

    return iisMappingsPanel;
  }
  
  private JPanel getApachePropertiesPanel() {
    JPanel apachePanel = new JPanel();
    CIGuiUtil.SetTitledBorder(apachePanel, APACHE_PANEL_TITLE);

    apachePanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    GridBagLayout apacheGridLayout = new GridBagLayout();
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 1;
    gbc.gridy = 1;

    JLabel apacheBinDirLbl = new JLabel(APACHE_BIN_FILE_LABEL);
    apacheBinDirLbl.setToolTipText(APACHE_BIN_FILE_PROMPT);
    apacheBinPathFld = new JTextField(25);
    apacheBinPathFld.setText(wsInfo.getApacheBinPath());
    apacheBinPathFld.setToolTipText(APACHE_BIN_FILE_PROMPT);
    apacheBinChooseFileButton = new JButton(APACHE_CHOOSE_FILE_BUTTON);
    apacheBinChooseFileButton.setToolTipText(APACHE_BIN_FILE_PROMPT);

    gbc.anchor = GridBagConstraints.EAST;
    gbc.insets = new java.awt.Insets(0, 10, 10, 10);

    apachePanel.add(apacheBinDirLbl, gbc);

    gbc.gridx = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new java.awt.Insets(0, 0, 10, 0);

    apachePanel.add(apacheBinPathFld, gbc);

    apacheBinChooseFileButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
    gbc.gridx = 3;
    gbc.weightx = 0.0;
    gbc.insets = new java.awt.Insets(0, 5, 10, 10);

    apachePanel.add(apacheBinChooseFileButton, gbc);
    
    // not needed for Windows
    if (File.separatorChar == '/') {
      gbc.gridx = 1;
      gbc.gridy++;
      JLabel apacheScriptDirLbl = new JLabel(APACHE_SCRIPT_FILE_LABEL);
      apacheScriptDirLbl.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);
      apacheScriptPathFld = new JTextField(25);
      apacheScriptPathFld.setText(wsInfo.getApacheScriptPath());
      apacheScriptPathFld.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);
      apacheScriptChooseFileButton = new JButton(APACHE_CHOOSE_FILE_BUTTON);
      apacheScriptChooseFileButton.setToolTipText(APACHE_SCRIPT_FILE_PROMPT);

      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new java.awt.Insets(0, 10, 10, 10);

      apachePanel.add(apacheScriptDirLbl, gbc);

      gbc.gridx = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new java.awt.Insets(0, 0, 10, 0);
      
      apachePanel.add(apacheScriptPathFld, gbc);

      apacheScriptChooseFileButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
      gbc.gridx = 3;
      gbc.weightx = 0.0;
      gbc.insets = new java.awt.Insets(0, 5, 10, 10);

      apachePanel.add(apacheScriptChooseFileButton, gbc);
    }
    return apachePanel;
  }

  private JPanel getButtonPanel() {
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    return buttonPanel;
  }

  private void addUIListeners() {
    this.addWindowListener(new AdvDialogCanceller(this));

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        wsInfo.setApialloc(apiallocCheckBox.isSelected());
        wsInfo.setVerboseLogging(verboseCheckBox.isSelected());
        // The filter choice is read from whether the list is enabled, not from the radio buttons;
        // enableMappingsPanel keeps the two in step. The mapping list is saved only when mappings
        // are chosen.
        if (wsInfo.isColdFusion() == false && iisMappingsPanel != null) {
          boolean useFilter = (extensionsList.isEnabled() == false);
          wsInfo.setFilterPrefix(false);
          wsInfo.setUseIISFilter(useFilter);
          if (useFilter == false) {
            wsInfo.setMappingsVector(extensionsVector);
          }
        }
        // The checkbox and IIS values are already written to wsInfo before the paths are checked,
        // so a rejected path leaves them stored while the dialog stays open.
        if(!setApacheBinPath()) {
          return;
        }
        if(!setApacheScriptPath()) {
          return;
        }
        close();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        close();
      }
    });

    addExtensionButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        addExtension();
      }
    });

    deleteExtensionButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            if(extensionsList.isSelectionEmpty())
            {
                showMessage(RB.getString(AdvDialog.class, "CIGui.SelectionEmpty"));
            }
            else if(extensionsVector.size() > extensionsList.getSelectedIndices().length)
            {
                // Walks backward so that removing an index does not shift indices still to be
                // checked. The JList selection still refers to the old data until setListData
                // runs. For example, with indices 0 and 2 selected in a list of 3, i=3 removes
                // index 2 and then i=1 removes index 0.
                for(int i = extensionsVector.size(); i > 0; i--)
                {
                    if(extensionsList.isSelectedIndex(i-1))
                    {
                        extensionsVector.remove(i-1);
                    }
                }
                // Also removes the entry whose text matches what is typed in the field, after the
                // selected entries are gone.
                if(extensionsVector.contains(extensionsFld.getText()))
                {
                    extensionsVector.removeElement(extensionsFld.getText());
                }
                extensionsList.setListData(extensionsVector);
            }
            else
            {
                showWarningMessage(RB.getString(AdvDialog.class, "CIGui.NoEmptyList"));
            }

            // The field is cleared on every branch, including the warning branches.
            extensionsFld.setText(null);
        }
    });

    // Pressing Enter in the field adds the extension instead of triggering the default OK button.
    extensionsFld.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addExtension();
      }
    });

    // Enter in the binary path field moves focus to the script field when it exists, otherwise to
    // OK. Nothing is validated at this point.
    if(apacheBinPathFld != null) {
      apacheBinPathFld.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          if(apacheScriptPathFld != null) {
            apacheScriptPathFld.requestFocus();
          } else {
            okButton.requestFocus();
          }
        }
      });
    }

    if(apacheBinChooseFileButton != null)
    {
      apacheBinChooseFileButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // The shared chooser is set to files only and retitled every time, since the caller may
          // have configured it differently.
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	  chooser.setDialogTitle(FILE_DIALOG_TITLE);
          chooser.setForeground(CIGuiUtil.getJRunColor());
	  int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);

	  if (returnVal == JFileChooser.APPROVE_OPTION) 
          {
            apacheBinPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
          }
        }
      });
    }

    if(apacheScriptPathFld != null) {
      apacheScriptPathFld.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          okButton.requestFocus();
        }
      });
    }

    if(apacheScriptChooseFileButton != null) {
      apacheScriptChooseFileButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	  chooser.setDialogTitle(FILE_DIALOG_TITLE);
          chooser.setForeground(CIGuiUtil.getJRunColor());
	  int returnVal = chooser.showDialog(AdvDialog.this, FILE_DIALOG_BUTTON);

	  if (returnVal == JFileChooser.APPROVE_OPTION) 
          {
            apacheScriptPathFld.setText(chooser.getSelectedFile().getAbsolutePath());
          }
        }
      });
    }
  }

  class RadioListener implements ActionListener 
  {
      public void actionPerformed(ActionEvent e) 
      {
	// Boolean parsing gives true only for "true" (case ignored), so the filter button disables the
	// mappings controls and the mappings button enables them.
	boolean useFilter = new Boolean(e.getActionCommand()).booleanValue();
	enableMappingsPanel(useFilter == false);
      }
  }

  /**
   * The list's enabled flag is set explicitly because the OK handler reads it to decide between
   * filter and mappings. The background change grays the list out visually when it is disabled.
   */
  private void enableMappingsPanel(boolean enabled)
  {
    CIGuiUtil.setUIState(iisMappingsPanel, enabled);
    extensionsList.setEnabled(enabled);
    if (enabled) {
      extensionsList.setBackground(Color.white);
    } else {
      extensionsList.setBackground(SystemColor.control);
    }
  }

  /**
   * A null message is replaced with the generic unknown-error text.
   */
  private void showWarningMessage(String str) 
  {
    if(str == null)
    {
        str = RB.getString(this, "CIGui.UnknownError");
    }
    
    JOptionPane.showMessageDialog(this, str, RB.getString(this, "CIGui.Warning"), JOptionPane.WARNING_MESSAGE);
  }

  void showMessage(String str) 
  {
    JOptionPane.showMessageDialog(this, str);
  }

  /**
   * Both OK (after its checks pass) and Cancel end here.
   */
  final void close()
  {
    dispose();
  }
  
  private void addExtension()
  {
      String ext = extensionsFld.getText();
      // Only text starting with "." is accepted, and an exact-string duplicate is rejected. ".cfm"
      // is added, "cfm" and an empty field are rejected, and ".CFM" beside ".cfm" counts as new
      // because the comparison is case-sensitive.
      if(ext.startsWith("."))
      {
        if(!extensionsVector.contains(ext)) 
        {
            extensionsVector.add(extensionsFld.getText());
            extensionsList.setListData(extensionsVector);
        } 
        else 
        {
            showWarningMessage(RB.getString(AdvDialog.class, "CIGui.InList", ext));
        }
      }
      else
      {
        showWarningMessage(RB.getString(AdvDialog.class, "CIGui.NotValidExt", ext));
      }
      
      extensionsFld.setText(null);
  }

  /**
   * Returns true when there is no Apache field. If wsInfo rejects the path, focus goes back to the
   * field, a warning is shown, and false makes the OK handler keep the dialog open.
   */
  private boolean setApacheBinPath() {
    if(apacheBinPathFld != null) {
      try {
        wsInfo.setApacheBinPath(apacheBinPathFld.getText());
      } catch(ConnectorInstallerException cie) {
        apacheBinPathFld.requestFocus();
        CIGuiUtil.showWarningMessage(this, cie);
        return false;
      }
    }
    return true;
  }

  /**
   * Works like setApacheBinPath for the script field, which exists only on systems whose file
   * separator is '/'.
   */
  private boolean setApacheScriptPath() {
    if(apacheScriptPathFld != null) {
      try {
        wsInfo.setApacheScriptPath(apacheScriptPathFld.getText());
      } catch(ConnectorInstallerException cie) {
        apacheScriptPathFld.requestFocus();
        CIGuiUtil.showWarningMessage(this, cie);
        return false;
      }
    }
    return true;
  }
  
}
