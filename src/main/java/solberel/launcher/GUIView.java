package solberel.launcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import solberel.server.ServerManagement;
import solberel.server.metadata.ServerMetaData;
import solberel.util.RB;

/**
 * The launcher window: the servers of lib/servers.xml with their status,
 * and Start, Stop and Restart for the selected one. A started server runs
 * in its own VM.
 */
public class GUIView extends JFrame implements ActionListener
{
    private DefaultTableModel model;
    private JTable table;
    private ArrayList servers = new ArrayList();
    private JButton start, stop, restart;

    public GUIView() throws Exception
    {
        super( RB.getString( GUIView.class, "GUIView.Title" ) );
        for ( Iterator i = ServerManagement.getServersMetaData().getServers(); i.hasNext(); )
            servers.add( ( (ServerMetaData)i.next() ).getName() );

        model = new DefaultTableModel( new Object[] { RB.getString( this, "GUIView.Server" ),
                                                      RB.getString( this, "GUIView.Status" ) }, 0 ) {
            public boolean isCellEditable( int row, int column )
            {
                return false;
            }
        };
        for ( int i = 0; i < servers.size(); i++ )
            model.addRow( new Object[] { servers.get( i ), "" } );
        table = new JTable( model );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        if ( servers.size() > 0 )
            table.setRowSelectionInterval( 0, 0 );

        JPanel buttons = new JPanel( new FlowLayout() );
        buttons.add( start = button( "GUIView.Start" ) );
        buttons.add( stop = button( "GUIView.Stop" ) );
        buttons.add( restart = button( "GUIView.Restart" ) );

        getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
        setSize( 420, 260 );
    }

    private JButton button( String key )
    {
        JButton b = new JButton( RB.getString( this, key ) );
        b.addActionListener( this );
        return b;
    }

    public void actionPerformed( ActionEvent e )
    {
        int row = table.getSelectedRow();
        if ( row < 0 )
            return;
        final String server = (String)servers.get( row );
        final Object source = e.getSource();
        new Thread( "GUIView-" + server ) {
            public void run()
            {
                try
                {
                    if ( source != start )
                    {
                        setStatus( server, RB.getString( GUIView.class, "GUIView.Stopping" ) );
                        Launcher.stop( server, null, null );
                        while ( Launcher.getActualStatus( server ) == 1 )
                            Thread.sleep( 500 );
                    }
                    if ( source != stop )
                    {
                        setStatus( server, RB.getString( GUIView.class, "GUIView.Starting" ) );
                        new JRunManagerExec( server, "-start" );
                    }
                }
                catch ( Exception ex )
                {
                    setStatus( server, ex.getMessage() );
                }
            }
        }.start();
    }

    private void setStatus( final String server, final String status )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                model.setValueAt( status, servers.indexOf( server ), 1 );
            }
        } );
    }

    /**
     * Asks each server for its status, every few seconds.
     */
    private void pollStatus()
    {
        while ( isDisplayable() )
        {
            for ( int i = 0; i < servers.size(); i++ )
            {
                String server = (String)servers.get( i );
                setStatus( server, RB.getString( GUIView.class,
                    Launcher.getActualStatus( server ) == 1 ? "GUIView.Running" : "GUIView.NotRunning" ) );
            }
            try
            {
                Thread.sleep( 3000 );
            }
            catch ( InterruptedException e )
            {
                return;
            }
        }
    }

    /**
     * Opens the launcher window.
     */
    public static void main( String[] args ) throws Exception
    {
        final GUIView view = new GUIView();
        view.setVisible( true );
        Thread poller = new Thread( "GUIView-Status" ) {
            public void run()
            {
                view.pollStatus();
            }
        };
        poller.setDaemon( true );
        poller.start();
    }
}
