/*
 * Shows a modal dialog for adding a web server connector configuration, or for showing an existing
 * one. It asks for a JRun host and server and a web server with its directory or IIS web site.
 * Construction builds three stacked panels, then sets tab order, then attaches listeners. The host
 * field drives a lookup that fills the server combo and keeps hostInfo current. Changes to fields
 * re-check whether OK may be pressed. OK starts a worker thread that authenticates, validates,
 * asks whether to restart, and in add mode installs the connector and registers it with the owning
 * ConfigFrame.
 */
package solberel.connectorinstaller.gui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.naming.AuthenticationException;
import javax.naming.NoPermissionException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import solberel.connectorinstaller.CIJndi;
import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.IISWebSites;
import solberel.connectorinstaller.WebServerException;
import solberel.connectorinstaller.WebServerInfo;
import solberel.connectorinstaller.WebServerInstaller;
import solberel.connectorinstaller.WebServerState;
import solberel.connectorinstaller.WebSite;
import solberel.util.RB;

public class AddConfigDialog
   extends JDialog
{
   /**
    * Instance field, not a constant: initDialog sets it to the add or the edit title depending on
    * the mode.
    */
   String WINDOW_TITLE;

   private static final String JRUN_PANEL_TITLE  = RB.getString(AddConfigDialog.class, "Add.JRunPanelTitle");
   private static final String WEBSERVER_PANEL_TITLE  = RB.getString(AddConfigDialog.class, "Add.WebServerPanelTitle");
   private static final String DIR_DIALOG_TITLE  = RB.getString(AddConfigDialog.class, "Add.DirDialogTitle");
   private static final String DIR_DIALOG_BUTTON  = RB.getString(AddConfigDialog.class, "Add.DirDialogButton");
   private static final String WEBSERVER_LABEL = RB.getString(AddConfigDialog.class, "Add.WebServerLabel");
   private static final String WEBSERVER_DIR_LABEL = RB.getString(AddConfigDialog.class, "Add.WebServerDirLabel");
   private static final String WEBSITE_LABEL = RB.getString(AddConfigDialog.class, "Add.WebSiteLabel");
   private static final String CFMX_LABEL = RB.getString(AddConfigDialog.class, "Add.CfmxLabel");
   private static final String JRUN_SERVER_HOST_LABEL = RB.getString(AddConfigDialog.class, "Add.JRunServerHostLabel");
   private static final String JRUN_SERVER_NAME_LABEL = RB.getString(AddConfigDialog.class, "Add.JRunServerNameLabel");
   private static final String HOST_PROMPT = RB.getString(AddConfigDialog.class, "Add.HostPrompt");
   private static final String IIS_PROMPT = RB.getString(AddConfigDialog.class, "Add.IISPrompt");
   private static final String APACHE_PROMPT = RB.getString(AddConfigDialog.class, "Add.ApachePrompt");
   private static final String IPLANET_PROMPT = RB.getString(AddConfigDialog.class, "Add.NESPrompt");
   private static final String ZEUS_PROMPT = RB.getString(AddConfigDialog.class, "Add.ZeusPrompt");
   private static final String WEB_SERVER_PROMPT = RB.getString(AddConfigDialog.class, "Add.WebServerPrompt");
   private static final String CHOOSE_DIR_BUTTON = RB.getString(AddConfigDialog.class, "Add.ChooseDirButton");
   private static final String OK_BUTTON = RB.getString(AddConfigDialog.class, "Add.OkButton");
   private static final String CANCEL_BUTTON = RB.getString(AddConfigDialog.class, "Add.CloseButton");
   private static final String ADVANCED_BUTTON = RB.getString(AddConfigDialog.class, "Add.AdvancedButton");

   /**
    * The Swing controls are created here so that initDialog, the panel builders, setWebServer and
    * the listeners all share the same instances; webServerCombo and webSiteCombo are created later
    * in getWebServerPanel, and webSiteCombo stays null unless IIS is supported.
    */
   private JLabel webServerLbl = new JLabel(WEBSERVER_LABEL);
   private JComboBox webServerCombo;
   private JLabel webServerDirLbl = new JLabel(WEBSERVER_DIR_LABEL);
   private JTextField webServerDirFld = new JTextField(25);
   private JButton chooseDirButton = new JButton(CHOOSE_DIR_BUTTON);
   private JLabel webSiteLbl = new JLabel(WEBSITE_LABEL);
   private JComboBox webSiteCombo;
   private JCheckBox cfmxCheckBox = new JCheckBox(CFMX_LABEL);
   private JButton advanceButton = new JButton( ADVANCED_BUTTON );
   private JLabel jrunServerHostLbl = new JLabel(JRUN_SERVER_HOST_LABEL);
   private JTextField jrunServerHostFld = new JTextField("localhost", 20);
   private JLabel jrunServerNameLbl = new JLabel(JRUN_SERVER_NAME_LABEL);
   private JComboBox jrunServerNameCombo = new JComboBox();
   private JButton okButton = new JButton(OK_BUTTON);
   private JButton cancelButton = new JButton(CANCEL_BUTTON);
   private boolean isAdd = true;
   private JPanel jrunPanel;
   private JPanel webServerPanel;
   private JPanel buttonsPanel;
   private TitledBorder webServerBorder;

   /**
    * One chooser is shared by the directory button and by AdvDialog, so settings made by either
    * carry over to the next use.
    */
   private JFileChooser chooser = new JFileChooser("/");

   private WebServerInfo wsInfo; // internal state info
   private ConfigFrame frame;
   private CIJndi hostInfo;
   /**
    * Held so that a second OK click, or a focus change in the host field, can see that a worker is
    * still running and do nothing.
    */
   private AddConfigThread addTh; // the one that runs OK's work

   /**
    * Add mode: builds the dialog around a fresh WebServerInfo, then looks up the JRun servers on
    * the default host "localhost" right away; a failed lookup is shown as a message and the dialog
    * still opens.
    */
   public AddConfigDialog( ConfigFrame frame )
   {
      super( frame, true );
      initDialog( frame, true );

      // check/use jrun host/server info
      try{ getJRunServerProperties(false); }
      catch( Exception e ){ CIGuiUtil.showMessage( AddConfigDialog.this, e.getLocalizedMessage() ); }

      // Enter triggers OK only if the form is already complete; otherwise Enter goes to Close.
      boolean okEnabled = setOkButtonEnabled();

      if( okEnabled )
         getRootPane().setDefaultButton(okButton);
      else
         getRootPane().setDefaultButton(cancelButton);
   }

   /**
    * Edit mode: wsInfo must be assigned before initDialog, because with isAdd false initDialog
    * creates none and getWebServerPanel reads it to preselect the server type and directory. No
    * JRun lookup is made here.
    */
   public AddConfigDialog( ConfigFrame frame, WebServerInfo wsInfo )
   {
      super( frame, true );
      this.wsInfo = wsInfo;

      initDialog( frame, false );
   }

   /**
    * Stores the mode, picks the title, builds the panels in rows 1 to 3, then packs. Listeners are
    * attached last, so the setSelectedIndex and setSelectedItem calls made while building the
    * combos fire no action events; setWebServer is called directly instead.
    */
   private void initDialog( ConfigFrame frame, boolean isAdd )
   {
      this.frame = frame;
      this.isAdd = isAdd;

      if( isAdd )
      {
         WINDOW_TITLE = RB.getString(AddConfigDialog.this,"Add.WindowTitle");
         wsInfo = new WebServerInfo();
         // A new configuration starts with the IIS filter turned on unless IISWebSites reports IIS
         // 6, unless wsInfo already says ColdFusion.
         if( !wsInfo.isColdFusion() )
         {
            boolean bEnable =  !IISWebSites.isIIS6();
            wsInfo.setUseIISFilter(bEnable);
         }
      }
      else
         WINDOW_TITLE = RB.getString(AddConfigDialog.this,"Edit.WindowTitle");

      setTitle(WINDOW_TITLE);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      Container contentPane = getContentPane();
      GridBagLayout rootGrid = new GridBagLayout();
      contentPane.setLayout( rootGrid );
      GridBagConstraints rootCons = new GridBagConstraints();
      rootCons.fill = GridBagConstraints.BOTH;
      rootCons.ipady = 10;
      rootCons.ipadx = 0;

      // jrun panel info
      jrunPanel = getJRunPanel();
      rootCons.gridy = 1;
      rootCons.anchor = GridBagConstraints.EAST;
      rootGrid.setConstraints(jrunPanel, rootCons);
      contentPane.add(jrunPanel);

      // webserver panel info
      webServerPanel = getWebServerPanel();
      rootCons.gridy = 2;
      rootGrid.setConstraints(webServerPanel, rootCons);
      contentPane.add(webServerPanel);

      // bottom buttons
      buttonsPanel = getButtonsPanel();
      rootCons.gridy = 3;
      rootGrid.setConstraints(buttonsPanel, rootCons);
      contentPane.add(buttonsPanel);

      pack();
      setTabOrder();
      addUIListeners();
   }

   /**
    * Two rows, each with a right-aligned label and a left-aligned control: host on row 1 and
    * server name on row 2.
    */
   private JPanel getJRunPanel()
   {
      JPanel jrunPanel = new JPanel();
      CIGuiUtil.SetTitledBorder( jrunPanel, JRUN_PANEL_TITLE );

      jrunServerHostLbl.setToolTipText(HOST_PROMPT);
      jrunPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(10, 10, 10, 10 );
      jrunPanel.add(jrunServerHostLbl, gbc);
      gbc.gridx = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(10, 0, 10, 10 );
      jrunPanel.add(jrunServerHostFld, gbc);

      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.insets = new Insets(0, 10, 10, 10 );
      jrunPanel.add(jrunServerNameLbl, gbc);
      gbc.gridx = 2;
      gbc.insets = new Insets(0, 0, 10, 10 );
      jrunPanel.add(jrunServerNameCombo, gbc);

      return jrunPanel;
   }

   /**
    * Builds the web server panel. The server combo is filled from wsInfo; in edit mode the stored
    * server and directory are shown. The IIS site combo is added only when IIS is supported. Rows
    * are counted with gridy++ so the checkbox and Advanced button move up by one when there is no
    * site row.
    */
   private JPanel getWebServerPanel()
   {
      JPanel webServerPanel = new JPanel(true);
      webServerBorder =  CIGuiUtil.SetTitledBorder( webServerPanel,  WEBSERVER_PANEL_TITLE );
      webServerBorder.setTitleColor( CIGuiUtil.getJRunLightColor() );
      webServerPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      // web server combo
      webServerCombo = new JComboBox(wsInfo.getSupportedWebServers());
      if( webServerCombo.getItemCount() > 0 )
         webServerCombo.setSelectedIndex(0);
      if( !isAdd )
      {
         // show the configuration of the Properties button
         webServerCombo.setSelectedItem( wsInfo.getWebServerDisplay() );
         webServerDirFld.setText( wsInfo.getWebServerDir() );
      }
      // At this point webSiteCombo has not been created yet, so this call only sets wsInfo's
      // server, the tooltips and the directory controls. Any exception is swallowed, so the panel
      // is built even if the selection cannot be mapped.
      try{ setWebServer(); }catch( Exception e ){}

      // Windows web sites combo (only if relevant)
      if( wsInfo.isSupportedWebServer("IIS"))
      {
         webSiteCombo = new JComboBox();
         // A failure while listing IIS sites is swallowed and leaves the combo empty, so the
         // placeholder branch below handles it.
         try
         {
            IISWebSites webSites = new IISWebSites(true);
            ListIterator iter = webSites.getConfigurable().listIterator();
            while( iter.hasNext() )
            {
               WebSite site = (WebSite)iter.next();
               webSiteCombo.addItem( site.getSiteName() );
            }
         }catch(Exception e ){}

         if( webSiteCombo.getItemCount() > 0 )
            webSiteCombo.setSelectedIndex(0); // select first web site
         else
         {
            // With no configurable sites, a placeholder entry is shown and the combo is disabled,
            // which also keeps it from counting toward enabling OK.
            webSiteCombo.addItem(RB.getString(AddConfigDialog.class, "Add.NoWebSitesGuiTag"));
            webSiteCombo.setEnabled(false);
         }
      }

      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(10, 10, 10, 10 );
      webServerPanel.add(webServerLbl, gbc);
      gbc.gridx = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(10, 0, 10, 0 );
      webServerPanel.add(webServerCombo, gbc);

      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 10, 10, 10 );
      webServerPanel.add(webServerDirLbl, gbc);
      gbc.gridx = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, 10, 0 );
      webServerPanel.add(webServerDirFld, gbc);
      chooseDirButton.setMargin(new Insets(0,0,0,0));
      gbc.gridx = 3;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(0, 5, 10, 10 );
      webServerPanel.add(chooseDirButton, gbc);

      if( webSiteCombo != null )
      {
         gbc.gridx = 1;
         gbc.gridy++;
         gbc.anchor = GridBagConstraints.EAST;
         gbc.insets = new Insets(0, 10, 10, 10 );
         webServerPanel.add(webSiteLbl, gbc);
         gbc.gridx = 2;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.insets = new Insets(0, 0, 10, 0 );
         webServerPanel.add(webSiteCombo, gbc);
      }

      cfmxCheckBox.setSelected( wsInfo.isColdFusion() );
      cfmxCheckBox.setBackground( CIGuiUtil.getJRunColor() );
      gbc.gridx = 1;
      gbc.gridy++;
      // Spans two columns so the checkbox is centred under the label and field columns.
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(0, 10, 10, 10 );
      webServerPanel.add(cfmxCheckBox, gbc);

      gbc.gridx = 2;
      gbc.gridy++;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 10, 10, 10 );
      webServerPanel.add(advanceButton, gbc);

      return webServerPanel;
   }

   private JPanel getButtonsPanel()
   {
      JPanel buttonsPanel = new JPanel();
      buttonsPanel.add(okButton);
      buttonsPanel.add(cancelButton);
      return buttonsPanel;
   }

   /**
    * Focus moves in a ring from the host field through the JRun and web server controls to OK and
    * Close and back to the host field; the site combo is put in the ring only when it exists.
    */
   private void setTabOrder()
   {
      jrunServerHostFld.setNextFocusableComponent(jrunServerNameCombo);
      jrunServerNameCombo.setNextFocusableComponent(webServerCombo);
      webServerCombo.setNextFocusableComponent(webServerDirFld);
      webServerDirFld.setNextFocusableComponent(chooseDirButton);
      if( webSiteCombo != null )
      {
         chooseDirButton.setNextFocusableComponent(webSiteCombo);
         webSiteCombo.setNextFocusableComponent(advanceButton);
      }
      else
         chooseDirButton.setNextFocusableComponent(advanceButton);
      advanceButton.setNextFocusableComponent(okButton);
      okButton.setNextFocusableComponent(cancelButton);
      cancelButton.setNextFocusableComponent(jrunServerHostFld);
   }

   /**
    * Maps the combo's display item to a server code through wsInfo and stores it. It then switches
    * the UI: IIS turns the directory label, field and chooser off and the site controls on, and
    * every other code does the reverse. Apache, iPlanet/NES and Zeus each get their own directory
    * tooltip; any other code keeps whatever directory tooltips were set before.
    */
   private void setWebServer() throws ConnectorInstallerException
   {
      String wsCode = wsInfo.getSelectedWebServer(webServerCombo.getSelectedItem());
      wsInfo.setWebServer(wsCode);

      webServerLbl.setToolTipText(WEB_SERVER_PROMPT);
      boolean isIIS = false;
      if( wsCode.equals("IIS") )
      {
         webSiteLbl.setToolTipText(IIS_PROMPT);
         isIIS = true;
      }
      else if( wsCode.equals("Apache") )
      {
         webServerDirLbl.setToolTipText(APACHE_PROMPT);
         webServerDirFld.setToolTipText(APACHE_PROMPT);
         chooseDirButton.setToolTipText(APACHE_PROMPT);
      }
      else if( wsCode.equals("iPlanet") || wsCode.equals("NES") )
      {
         webServerDirLbl.setToolTipText(IPLANET_PROMPT);
         webServerDirFld.setToolTipText(IPLANET_PROMPT);
         chooseDirButton.setToolTipText(IPLANET_PROMPT);
      }
      else if( wsCode.equals("Zeus") )
      {
         webServerDirLbl.setToolTipText(ZEUS_PROMPT);
         webServerDirFld.setToolTipText(ZEUS_PROMPT);
         chooseDirButton.setToolTipText(ZEUS_PROMPT);
      }

      webServerDirLbl.setEnabled( !isIIS );
      CIGuiUtil.setTextEnable(webServerDirFld,  !isIIS);
      chooseDirButton.setEnabled( !isIIS );
      // Skipped when IIS is unsupported, because the site combo was never built.
      if( webSiteCombo != null )
      {
         webSiteLbl.setEnabled( isIIS );
         webSiteCombo.setEnabled( isIIS );
      }
   }

   private void addUIListeners()
   {
      // The work runs on a separate thread so the JNDI lookup, authentication and install do not
      // block the event thread; clicks while a worker is alive are ignored.
      okButton.addActionListener(
         new ActionListener()
            {
               public void actionPerformed( ActionEvent ae )
               {
                  if( addTh != null && addTh.isAlive() ) return;
                  addTh = new AddConfigThread();
                  addTh.start();
               }
            }
        );

      cancelButton.addActionListener(
         new ActionListener()
         {
            public void actionPerformed( ActionEvent ae)
            {
               dispose();
            }
         }
      );

      advanceButton.addActionListener(
         new ActionListener()
         {
          public void actionPerformed( ActionEvent ae )
          {
           AdvDialog dlg = new AdvDialog( AddConfigDialog.this, wsInfo, chooser);
           dlg.setLocationRelativeTo(AddConfigDialog.this);
           dlg.setVisible(true);
          }
         }
        );

       chooseDirButton.addActionListener(
         new ActionListener()
           {
              public void actionPerformed( ActionEvent ae )
             {
              // Mode and title are set again on every click, because AdvDialog uses the same
              // chooser and may have changed them.
              chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
              chooser.setDialogTitle(DIR_DIALOG_TITLE);
              chooser.setForeground( CIGuiUtil.getJRunColor() );
              int returnVal = chooser.showDialog( AddConfigDialog.this, DIR_DIALOG_BUTTON );

              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                 File file = chooser.getSelectedFile();
                 // Only a real directory is accepted; otherwise the field keeps its old text.
                 if( file.isDirectory() )
                 {
                    webServerDirFld.setText( file.getAbsolutePath() );
                    setOkButtonEnabled();
                 }
              }
             }
           }
        );

         cfmxCheckBox.addActionListener(
          new ActionListener()
              {
                 public void actionPerformed( ActionEvent ae )
                 {
                  wsInfo.setColdFusion( cfmxCheckBox.isSelected() );
                 }
              }
        );

      webServerDirFld.addFocusListener(
          new FocusListener()
          {
            public void focusGained (FocusEvent evt)
            {
            }

            public void focusLost (FocusEvent evt)
            {
              // Temporary focus loss, for example from switching windows, does not re-check the
              // form.
              if (evt.isTemporary())
                 return;
              setOkButtonEnabled();
            }
          }
       );

      webServerDirFld.addActionListener(
        new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
          {
            setOkButtonEnabled();
          }
        }
      );

      // Changing the server type swaps the directory and site controls, which can change whether
      // OK is allowed; a mapping failure is shown as a warning.
      webServerCombo.addActionListener(
        new ActionListener()
        {
           public void actionPerformed(ActionEvent evt)
          {
             try
             {
                setWebServer();
                setOkButtonEnabled();
             }
             catch (Exception e){ CIGuiUtil.showWarningMessage( AddConfigDialog.this, e); }
          }
        }
      );

      // Enter in the host field runs the lookup at once; getJRunServerProperties returns without
      // work if the host has not changed.
      jrunServerHostFld.addActionListener(
         new ActionListener() {
            public void actionPerformed( ActionEvent evt )
            {
               try
               {
                  getJRunServerProperties(false);
                  setOkButtonEnabled();
               }
               catch (Exception e) { CIGuiUtil.showWarningMessage( AddConfigDialog.this, e ); }
            }
         }
      );

      jrunServerHostFld.addFocusListener(
         new FocusListener() {
            public void focusGained (FocusEvent evt)
            {}

            public void focusLost (FocusEvent evt)
            {
               // Skipped while the worker is running, so a focus change caused by its dialogs does
               // not start a second lookup alongside the worker's own.
               if (evt.isTemporary() || addTh != null && addTh.isAlive())
                  return;
               try
               {
                  getJRunServerProperties(false);
                  setOkButtonEnabled();
               }
               catch (Exception e) { CIGuiUtil.showWarningMessage( AddConfigDialog.this, e ); }
            }
         }
      );
   }

   /**
    * OK needs a non-empty host, a server combo left enabled by a successful lookup, at least one
    * server type, and either a directory field that is enabled and non-empty or an enabled site
    * combo. For example, with IIS selected and sites found, an empty directory still allows OK.
    * The result is also returned for the constructor's default-button choice.
    */
   private boolean setOkButtonEnabled()
   {
      boolean enabled = false;
      if( jrunServerHostFld.getText().length() > 0 &&
          jrunServerNameCombo.isEnabled() &&
          webServerCombo.getItemCount() > 0 &&
          ((webServerDirFld.isEnabled() && webServerDirFld.getText().length() > 0 ) ||
           ( webSiteCombo != null && webSiteCombo.isEnabled() ) ) )
      {
         enabled = true;
      }
      okButton.setEnabled( enabled );
      return enabled;
   }

   /**
    * Connects to the host in the field and refills the server combo. With noHostException false, a
    * blank host quietly restores the previous host; the worker passes true so that a blank host
    * stops it with an error. On failure with no earlier host, the field is cleared and the server
    * combo disabled, which keeps OK off; with an earlier host, its name is put back. The exception
    * is rethrown in both cases.
    */
   private void getJRunServerProperties( boolean noHostException ) throws ConnectorInstallerException, Exception
   {
      // if not changed return
      if( hostInfo != null && hostInfo.hostsEqual(jrunServerHostFld.getText()) ) return;

      // if blank message for hostname
      if( jrunServerHostFld.getText().length() == 0 )
      {
         if( hostInfo != null )
            jrunServerHostFld.setText( hostInfo.getHost() );
         if( noHostException )
            throw new ConnectorInstallerException( RB.getString(AddConfigDialog.this,"CIGui.NoHost") );
         return;
      }
      ArrayList serverList = null;
      CIJndi newHostInfo = null;
      try
      {
         // The frame's busy state is cleared in finally, so it is reset whether the connection
         // succeeds or fails.
         frame.setBusy(true);
         newHostInfo = new CIJndi( jrunServerHostFld.getText() );
         serverList = newHostInfo.getServers();
      }
      catch( Exception e)
      {
         if( hostInfo == null )
         {
            jrunServerHostFld.setText("");
            jrunServerNameCombo.setEnabled(false);
         }
         else
            jrunServerHostFld.setText( hostInfo.getHost() ); // set back to previous value
         throw e;
      }
      finally{ frame.setBusy(false); }

      // hostInfo is replaced only after the server list was fetched, so a failed lookup leaves the
      // earlier connection in use.
      hostInfo = newHostInfo;

      jrunServerNameCombo.removeAllItems();
      // Adding the first item to the empty combo selects it, so the first server is selected
      // unless one named "default" appears, which then becomes the selection. With ["admin",
      // "default"], index 1 ends up selected.
      for( int i = 0; i < serverList.size(); i ++ )
      {
         jrunServerNameCombo.addItem( serverList.get(i) );
         if( serverList.get(i).equals("default") )
            jrunServerNameCombo.setSelectedIndex(i);
      }
      jrunServerNameCombo.setEnabled(true); // only if successful
   }

   /**
    * Selects the chosen server on hostInfo and retries for as long as the server rejects the
    * credentials and the user enters new ones in the prompt. Returns false only when the user
    * cancels the prompt. A permission failure ends the loop with an error that names the user and
    * the server.
    */
   private boolean setJRunServerProperties() throws AuthenticationException, Exception
   {
      if( jrunServerHostFld.getText().length() == 0 )
         throw new ConnectorInstallerException( RB.getString(AddConfigDialog.this,"CIGui.NoHost") );

      if( jrunServerNameCombo.getSelectedIndex() < 0 )
         throw new ConnectorInstallerException( RB.getString(AddConfigDialog.this,"CIGui.NoServer") );

      while(true)
      {
         String server = (String)jrunServerNameCombo.getSelectedItem();
         try
         {
            hostInfo.setSelectedServerFromList( server );
            break;
         }
         catch( AuthenticationException ae )
         {
            if( !promptForCredentials() )
               return false;
         }
         catch( NoPermissionException nope )
         {
            // The principal is read before setCredentials() is called, and it goes into the error
            // message with the server name.
            String user = hostInfo.getPrincipal();
            hostInfo.setCredentials();
            throw new ConnectorInstallerException( RB.getString( AddConfigDialog.this, "Add.NoJNDIPermission",
                                                                 user, server ) );
         }
      }
      return true;
   }

   /**
    * Opens AuthDialog filled from hostInfo's current principal and credentials. Cancelling returns
    * false; otherwise the entered user name and password are stored on hostInfo for the caller's
    * next attempt.
    */
   private boolean promptForCredentials()
   {
      AuthDialog dlg = new AuthDialog( AddConfigDialog.this, hostInfo.credentialsForServer, hostInfo.getPrincipal(), hostInfo.getCredentials() );
      dlg.setLocationRelativeTo(AddConfigDialog.this);
      dlg.setVisible(true);

      if( dlg.isCancelled() )
         return false;
      hostInfo.setCredentials( dlg.getUserName(), dlg.getPassword() );
      return true;
   }

   /**
    * Performs OK's work off the event thread. Every failure is caught at the bottom, where the
    * cursor and the frame's busy state are reset and a warning is shown.
    */
   private class AddConfigThread extends Thread
   {
      public void run()
      {
         try
         {
            // authenticate and get servers
            getJRunServerProperties(true);
            if( !setJRunServerProperties() ) return; // cancelled auth dialog

            // check to make sure directory exists.
            if( webServerDirFld.isEnabled() && !(new File(webServerDirFld.getText()).isDirectory()) )
            {
               webServerDirFld.requestFocus();
               okButton.setEnabled(false);
               throw new ConnectorInstallerException( RB.getString(AddConfigDialog.this,"CIGui.DirNotFound", webServerDirFld.getText() ) );
            }

            // For IIS the "directory" stored in wsInfo is the selected site name, not a path.
            if( wsInfo.getWebServer().equals("IIS") )
               wsInfo.setWebServerDirectory((String)webSiteCombo.getSelectedItem());
            else
               wsInfo.setWebServerDirectory(webServerDirFld.getText());

            // check CFMX+IIS config
            if( wsInfo.isColdFusion() && wsInfo.getWebServer().equals( "IIS" ) )
            {
               boolean bEnable =  !IISWebSites.isIIS6();
               wsInfo.setFilterPrefix( bEnable );
               wsInfo.setUseIISFilter(bEnable);
            }

            // get webserver and check state
            WebServerInstaller installer = WebServerInstaller.createObject(wsInfo, hostInfo);
            WebServerState state = installer.getStateWS();
            String msg="";
            // The prompt depends on the state: stopped, unknown, or any other state that is not
            // disabled is treated as started. A disabled server gets no prompt.
            if( state.isStopped() )
               msg = RB.getString(AddConfigDialog.this,"Add.WebServerStopped");
            else if( state.isUnknown() )
               msg = RB.getString(AddConfigDialog.this,"Add.WebServerUnknown");
            else if( !state.isDisabled() )
               msg = RB.getString(AddConfigDialog.this,"Add.WebServerStarted");

            boolean bRestart;
            // bRestart comes from the user's answer; a disabled server is never restarted.
            if( state.isDisabled() )
               bRestart = false;
            else
               bRestart = CIGuiUtil.showConfirmationMessage(AddConfigDialog.this,msg);

            frame.setBusy(true);
            AddConfigDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Exception caughtException = null;
            // Only add mode installs. A WebServerException from the install is held so that the
            // configuration is still added to the frame and the dialog is closed before the
            // warning appears. In edit mode the dialog just closes.
            if( isAdd )
            {
               try{ installer.installConnector( bRestart ); }
               catch( WebServerException e ){ caughtException = e; }
               frame.addConfig( wsInfo, hostInfo.getHostName(), hostInfo.getName(), true );
            }
            dispose();
            frame.setBusy(false);
            // Only one closing message is shown: a held install error takes precedence over the
            // disabled-server notice.
            if( caughtException != null )
            {
               CIGuiUtil.showWarningMessage( AddConfigDialog.this, caughtException );
            }
            else if( state.isDisabled())
               CIGuiUtil.showMessage(AddConfigDialog.this,RB.getString(AddConfigDialog.this,"Add.WebServerDisabled"));
         }
         catch (Exception e)
         {
            AddConfigDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            frame.setBusy(false);
            CIGuiUtil.showWarningMessage( AddConfigDialog.this, e );
         }
      }
   }
}
