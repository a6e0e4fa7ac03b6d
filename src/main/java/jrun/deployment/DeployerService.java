package jrun.deployment;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import jrun.appclient.ApplicationContainerFactory;
import jrun.connector.J2EEConnector;
import jrun.connector.J2EEConnectorFactory;
import jrun.ea.EnterpriseApplication;
import jrun.ea.EnterpriseApplicationFactory;
import jrun.ejb.EJBContainer;
import jrun.ejb.EJBContainerFactory;
import jrun.j2ee.J2EEModule;
import jrun.j2ee.J2EEModuleFactory;
import jrun.j2ee.metadata.EJBLocalRefMetaData;
import jrun.j2ee.metadata.EJBRefMetaData;
import jrun.j2ee.metadata.J2EEMetaData;
import jrun.j2ee.metadata.ServerJ2EEMetaData;
import jrun.servlet.WebApplicationFactory;
import jrun.servlet.WebApplicationService;

import solberel.cluster.ClusterableServiceAdapter;
import solberel.kernel.ConfigurableServicePartition;
import solberel.kernel.JRun;
import solberel.kernel.ServerEvent;
import solberel.kernel.ServerEventListener;
import solberel.kernel.ServiceAdapter;
import solberel.kernel.metadata.AttributeMetaData;
import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.service.ServiceFactory;
import solberel.util.CompositeClassLoader;
import solberel.util.PropertiesUtil;
import solberel.util.RB;
import solberel.util.URLUtil;
import solberel.xml.MetaDataException;

/**
 * The deployment service is responsible for deploying J2EE modules onto the
 * JRun server. In addition, the deployer service watches a set of directories
 * for changes and automatically deploys, redeploys or undeploys modules
 * when the corresponding files change.
 */
public class DeployerService extends ClusterableServiceAdapter implements DeployerServiceMBean, DeployerServiceRemote, Runnable, ServerEventListener
{

  private Map deployments = new HashMap();

  private ArrayList watchedDirectories = new ArrayList();
  private ArrayList customFactories    = new ArrayList();
  private ArrayList persistentURLs     = new ArrayList();
  private ArrayList defaultFactories = new ArrayList();

  private CompositeClassLoader serverClassLoader;

  private boolean hotDeploy = true;
  private boolean persistXML = false;
  private boolean validateXML = false;
  private boolean startupDeployComplete = false;

  private File serverDescriptorFile;

  private long pollFrequency = 5;
  private String temporaryDirectory;

  /**
   * Constructor for DeployerService. Create a server class loader and setup the server descriptor file
   */
  public DeployerService () {
    serverClassLoader = new CompositeClassLoader( Thread.currentThread().getContextClassLoader() );

    String serverRootPath = JRun.getServerRootDirectory();

    // path to the server configuration file
    File serverInfDir = new File(serverRootPath, "SERVER-INF");
    serverDescriptorFile = new File(serverInfDir, "jrun.xml");
  }

  /**
   * Register and add default deployer factories
   * @param newFactory the J2EEModuleFactory to register and add
   */
  private void addDefaultFactory(J2EEModuleFactory newFactory) {
    try {
      ( (ServiceAdapter)newFactory ).setDomainName( "DeployerService" );
      server.registerMBean( newFactory, new ObjectName( getDomainName(), "service", newFactory.getObjectName() ) );
      defaultFactories.add( newFactory );
    } catch ( Exception e ) {
      String message = RB.getString(this,"DeployerService.Unexpected");
      getLogger().logError(message, e );
    }
  }

  /**
   * deploy any deployable files in the watched directories that are not yet deployed
   */
  public void checkWatchedDirectories() throws DeploymentException{
    Iterator dirIter = watchedDirectories.iterator();
    while (dirIter.hasNext()) {
      File watchedDir = (File)dirIter.next();

      if ( !watchedDir.exists() ) {
        getLogger().logWarning(RB.getString(this,"DeployerService.WatchedDirectoryNotFound", watchedDir));
        continue;
      }
      File [] possibleConfigs = watchedDir.listFiles( new DeployDirectoryFilter() );
      if (possibleConfigs == null || possibleConfigs.length == 0)
        continue; //There are no deployable files in the watched directory.

      for (int i = 0; i < possibleConfigs.length; i++)
      {
        File possibleConfig = possibleConfigs[i];

        try {
          URL fileURL = possibleConfig.toURL();
          if (!deployments.containsKey( fileURL ) ) {
            deploy( fileURL );
          }
        }
        catch ( DeploymentInValidApplicationException ex ) {
          //ignore, this is an invalid application
        }
        catch ( Exception e ) {
          String message = RB.getString(this,"DeployerService.DeployFailed", possibleConfig);
          getLogger().logError(message, e );
        }
      }
    }
  }

  private void createWatchedDeployment( URL url )
    throws DeploymentException
  {
    File origFile = null;
    File tempFile = null;
    J2EEModuleFactory j2eeModuleFactory = null;
    URL deployURL = url;

    // Set the classloader for creating EJB, Service and Servlet modules
    // to the server classloader
    ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader(serverClassLoader);

      origFile = new File( url.getFile() );

      if (origFile.exists() && !origFile.isDirectory()) {
        // expand into temp if it exists and it's not a directory.
        tempFile = URLUtil.makeExpandedLocalCopy( url, temporaryDirectory );
        deployURL = tempFile.toURL();
      }

      j2eeModuleFactory = lookupJ2EEModuleFactory( deployURL, url );

      //No factory found to match fingerprints.
      if (j2eeModuleFactory == null) {
        deployments.put(url, new WatchedFile(url, origFile, null, j2eeModuleFactory, tempFile));
        String message = RB.getString( this, "DeployerService.InvalidApp", url.toString() );
        throw new DeploymentInValidApplicationException( message );
      }

      String deploymentOrigin = url.toString();


      if (getLogger().isDebugEnabled()) {
        String message = RB.getString(this, "DeployerService.Deploying", deploymentOrigin, j2eeModuleFactory.getClass().getName() );
        getLogger().logDebug( message );
      }

      Collection newModules = j2eeModuleFactory.create( deployURL, deploymentOrigin, origFile.getName() );
      initModules( newModules, url );
      if ( !origFile.exists() ) {
        // the module was created from a URL that is not a local file
        deployments.put( url, new WatchedURL( url, newModules, j2eeModuleFactory, tempFile ) );
      } else if ( origFile.isDirectory() ) {
        Collection resources = j2eeModuleFactory.getResources( deployURL );
        deployments.put( url, new WatchedOpenModule( url,origFile, newModules, j2eeModuleFactory, resources ) );
      } else {
        // the module was created from a file
        deployments.put( url, new WatchedFile( url,origFile, newModules, j2eeModuleFactory, tempFile ) );
      }
    } catch (Throwable e) {
      //fail safe, record the deployment anyway so the application will reload if changes are made.
      try {
        if ( origFile != null && origFile.exists() ) {
          if ( origFile.isDirectory() ) {
            // need to grab the resources so they can be cleared when the app is undeployed
            WatchedOpenModule watchedModule;
            if ( j2eeModuleFactory != null ) {
              Collection resources = j2eeModuleFactory.getResources( deployURL );
              watchedModule = new WatchedOpenModule( url,origFile, null, j2eeModuleFactory, resources );
            } else {
              watchedModule = new WatchedOpenModule( url,origFile, null, null, null );
            }

            deployments.put( url, watchedModule );
          } else {
            deployments.put( url, new WatchedFile( url,origFile, null, j2eeModuleFactory, tempFile ) );
          }
        } else {
          deployments.put( url, new WatchedURL( url, null, j2eeModuleFactory, tempFile ) );
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }

      if (e instanceof DeploymentException )
        throw ( DeploymentException )e;
      else
        throw new DeploymentException( e.getMessage(), e );
    } finally {
      // restore the original classloader
      Thread.currentThread().setContextClassLoader(origClassLoader);
    }
  }

  public void destroy() throws Exception {
    synchronized (deployments) {
      Iterator deploymentsIter = deployments.values().iterator();

      while (deploymentsIter.hasNext()) {
        WatchedDeployment watchedDeployment = ( WatchedDeployment )deploymentsIter.next();
        Iterator modulesIter = watchedDeployment.getJ2EEModules();

        if ( modulesIter != null ) {
          while ( modulesIter.hasNext() ) {
            J2EEModule j2eeModule = ( J2EEModule )modulesIter.next();

            ( (ConfigurableServicePartition)j2eeModule ).destroy();
          }
        }
      }
    }

    super.destroy();

    status = 0;
  }

  /**
   * handle the server event
   */
  public void handleEvent( ServerEvent event, Object handback ) {
    if (event.getType() == ServerEvent.STARTED)  {
      try {
        scheduleRunnable( this, 0 );
      } catch (Exception e) {
        String message = RB.getString(this,"DeployerService.ScheduleFailed");
        getLogger().logError(message, e);
      }

      synchronized ( persistentURLs ) {
        Iterator url_iter = persistentURLs.iterator();
        while ( url_iter.hasNext() ) {
          URL url = ( URL )url_iter.next();

          try {
            deploy( url );
          } catch ( DeploymentException dEx ) {

          } catch ( java.rmi.RemoteException rE ) {
            rE.printStackTrace();
          }
        }
      }

      startupDeployComplete = true;
    }
  }

  /**
   * deploy the J2EE module contained in a URL. If the URL refers to a local file,
   * the file may be a directory or an archive.
   * @param url the URL of the module to deploy
   */

  public void deploy( URL url )
    throws DeploymentException, java.rmi.RemoteException
  {
    ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader( serverClassLoader );
      url = fixURLUtility(url);

      synchronized (deployments) {
        WatchedDeployment watchedDepl = (WatchedDeployment)deployments.get(url);

        if ( watchedDepl != null && watchedDepl.getJ2EEModules() != null ) {
          String message = RB.getString(this, "DeployerService.AlreadyDeployed", url.toString());
          throw new AlreadyDeployedException(message);
        }

        createWatchedDeployment(url);
      }
    } catch ( DeploymentInValidApplicationException iVAEx ) {
      String message = RB.getString( this, "DeployerService.DeployFailed", url.toString() );
      iVAEx.addMessage( message );
      if ( getLogger().isDebugEnabled() ) {
        getLogger().logError( iVAEx );
      } else if ( getLogger().isWarningEnabled() ) {
        getLogger().logWarning( iVAEx.getMessage() );
      }
      throw iVAEx;
    } catch ( DeploymentException dEx ) {
      String message = RB.getString( this, "DeployerService.DeployFailed", url.toString() );
      dEx.addMessage( message );
      getLogger().logError(dEx);
      throw dEx;
    } finally {
      Thread.currentThread().setContextClassLoader( origClassLoader );
    }
  }

  /**
   * find the deployments with modules that reference the EJBs deployed by the
   * given deployment
   * @param thisDeployment the deployment whose EJBs may be referenced
   * @return the deployments that have references to the EJBs in the given deployment
   */
  private Collection getDependents (WatchedDeployment thisDeployment) throws DeploymentException {
    List jndiNames = getDeployedEJBJNDINames( thisDeployment );
    Collection dependents = new HashSet();

    if ( jndiNames.size() > 0 ) {
      synchronized ( deployments ) {

        // see if this code source references any of the EJBs by examining
        // the jndi names of the EJBs. Does the deployment have an EJB reference
        // with the EJB's name?

        Iterator deploymentIter = deployments.values().iterator();

        while ( deploymentIter.hasNext() ) {
          WatchedDeployment otherDeployment = ( WatchedDeployment )deploymentIter.next();
          Iterator moduleIter = otherDeployment.getJ2EEModules();

          if ( moduleIter != null ) {
            while ( moduleIter.hasNext() ) {
              J2EEModule j2eeModule = ( J2EEModule )moduleIter.next();

              if ( isDependent( jndiNames, j2eeModule ) ) {
                dependents.add( otherDeployment );
              }
            }
          }
        }

        return dependents;
      }
    } else {
      return dependents; // return the empty set
    }
  }

  /**
   * the list of directories that are periodically scanned (that is, directories
   * that are actively watched).
   * @return a list of absolute paths to each watched directory
   */
  public String[] getDeployDirectoryList() {
    synchronized(watchedDirectories){
      String [] watchedDirectoryList = new String[watchedDirectories.size()];
      int i = 0;
      Iterator watchedDirectoryIter = watchedDirectories.iterator();
      while(watchedDirectoryIter.hasNext()){
        File fileEntry = (File)watchedDirectoryIter.next();
        watchedDirectoryList[i] = fileEntry.getAbsolutePath();
        i++;
      }
      return watchedDirectoryList;
    }
  }

  /**
   * Get the source url for each module that has been deployed
   * @return the set of URLs that have been deployed
   */
  public String[] getDeployedURLs() {
    List returnedList = new ArrayList();

    synchronized ( deployments ) {

      Iterator deploymentIter = deployments.values().iterator();

      while ( deploymentIter.hasNext() ) {
        WatchedDeployment watchedDeployment = ( WatchedDeployment )deploymentIter.next();

        returnedList.add( watchedDeployment.getURL().toString() );
      }
    }

    return ( String[] )returnedList.toArray( new String[0] );
  }

  /**
   * Get the object names for all of the deployed enterprise applications
   * @return an enterprise application object names
   */
  public String[] getEARs() {
    return getDeployedComponentObjectNames( EnterpriseApplication.class );
  }

  /**
   * Get the object names for all of the deployed EJBs
   * @return an EJB object names
   */
  public String[] getEJBs() {
    return getDeployedComponentObjectNames( EJBContainer.class );
  }

  /**
   * Get the object names for all of the deployed resource adapters (Connectors)
   * @return an RAR object names
   */
  public String[] getRARs() {
    return getDeployedComponentObjectNames( J2EEConnector.class );
  }

  /**
   * Get the object names for all of the deployed WARs
   * @return an WAR object names
   */
  public String[] getWARs() {
    return getDeployedComponentObjectNames( WebApplicationService.class );
  }

  /**
   * Get the object names for all of the configurable service for the specified URL.
   * These are the components that can be individually undeployed.
   * @return a string of object names for URL
   */
  public ArrayList getDeployedComponentObjectNames( URL url ) throws DeploymentException {
    ArrayList returnedList = new ArrayList();

    url = fixURLUtility( url );

    synchronized ( deployments ) {

      WatchedDeployment watchedDeployment = ( WatchedDeployment )deployments.get( url );

      if ( watchedDeployment == null ) {
        throw new DeploymentException( RB.getString( this, "DeployerService.NoSuchURL", url.toString() ) );
      }

      Iterator mod_iter = watchedDeployment.getJ2EEModules();

      while ( mod_iter != null && mod_iter.hasNext() ) {
        J2EEModule mod = ( J2EEModule )mod_iter.next();

        returnedList.add( new StringBuffer().append( ( ( ServiceAdapter )mod ).getDomainName() ).append( ":service=" ).append( ( ( ServiceAdapter )mod ).getName() ).toString() );
      }
    }

    return returnedList;
  }

  /**
   * Get the object names for all of the deployed components (modules) of a specified
   * type
   * @param type the interface of the components
   * @return an array of Strings describing each deployed component of the specified interface type.
   */
  private String[] getDeployedComponentObjectNames( Class type ) {
    List returnedList = new ArrayList();

    synchronized ( deployments ) {

      Iterator deploymentIter = deployments.values().iterator();

      while ( deploymentIter.hasNext() ) {
        WatchedDeployment watchedDeployment = ( WatchedDeployment )deploymentIter.next();

        Iterator mod_iter = watchedDeployment.getJ2EEModules();

        while ( mod_iter != null && mod_iter.hasNext() ) {
          J2EEModule mod = ( J2EEModule )mod_iter.next();

          if ( type.isInstance( mod ) ) {
            returnedList.add( new StringBuffer().append( ( ( ServiceAdapter )mod ).getDomainName() ).append( ":service=" ).append( ( ( ServiceAdapter )mod ).getName() ).toString() );
          }
        }
      }
    }

    return ( String[] )returnedList.toArray( new String[0] );
  }

  /**
   * get the JNDI names of the deployed EJBs in a particular deployment
   * @param watchedDeployment the deployment to examine
   * @return the list of EJB names, as a List of Strings
   */
  private List getDeployedEJBJNDINames(WatchedDeployment watchedDeployment) {
    List returnedList = new ArrayList();

    Iterator modulesIter = watchedDeployment.getJ2EEModules();
    if ( modulesIter != null ) {
      while ( modulesIter.hasNext() ) {
        J2EEModule j2eeModule = ( J2EEModule )modulesIter.next();

        if ( j2eeModule instanceof EJBContainer ) {
          EJBContainer ejbContainer = ( EJBContainer )j2eeModule;

          returnedList.add( ejbContainer.getEJBMetaData().getJNDIName() );
        }
      }
      return returnedList;
    }
    return returnedList;
  }

  /**
   * @return the hotDeploy property
   */
  public boolean getHotDeploy() {
    return hotDeploy;
  }

  /**
   * after how many seconds does the service scan the watched directories for
   * changes? By default, we scan once every 5 seconds.
   * @return the poll frequency, in seconds
   */
  public long getPollFrequency() {
    return pollFrequency;
  }

  /**
   * @return a fully qualified directory name used to store temporary, expanded deployment files.
   */
  public String getTemporaryDirectory() {
    return temporaryDirectory;
  }

  /**
   * initialize the DeployerService.  Add the various default Factory modules.
   */
  public void init() throws Exception {
    super.init();

    addDefaultFactory( new ApplicationContainerFactory() );
    addDefaultFactory( new EnterpriseApplicationFactory() );
    addDefaultFactory( new WebApplicationFactory() );
    addDefaultFactory( new EJBContainerFactory() );
    addDefaultFactory( new J2EEConnectorFactory() );
    addDefaultFactory( new ServiceFactory() );

    Iterator serviceIter = getServices();

    while ( serviceIter.hasNext() ) {
      Object service = serviceIter.next();
      if ( service instanceof J2EEModuleFactory ) {
        customFactories.add( service );
      }
    }

    setPersistXML( persistXML );
    setTemporaryDirectory( temporaryDirectory );
    setValidateXML( validateXML );

    status = 1;
  }

  /**
   * Initializes the individual modules of the more generic application container.
   * @param modules the list of modules to initialize.
   * @param origURL the original URL of the application.
   * @throws Exception on initialization error
   */
  private void initModules( Collection modules, URL origURL ) throws Exception {
    Iterator iterator;
    try {
      iterator = modules.iterator();
      while ( iterator.hasNext() ) {
        J2EEModule module = ( J2EEModule )iterator.next();
        module.setName( origURL );
        ( ( ConfigurableServicePartition )module ).init();
        ( ( ConfigurableServicePartition )module ).start();
        module.postStart();
      }
    } catch ( Exception e )
    {
      iterator = modules.iterator();
      while ( iterator.hasNext() ) {
        J2EEModule module = ( J2EEModule )iterator.next();
        try {
          if ( ( ( ServiceAdapter )module ).getStatus() == 3 )
            ( ( ConfigurableServicePartition )module ).stop();
          ( ( ConfigurableServicePartition )module ).destroy();
        } catch (Exception ie) {
          getLogger().logError(ie);
        }
      }
      throw e;
    }
  }

  /**
   * find out if a module references any of the specified EJBs, using the
   * module's EJB references and EJB local references.
   * @param jndiNames the JNDI names of the referenced EJBs
   * @param j2eeModule the module to examine
   * @return true if the module references one of the EJBs.
   */
  private boolean isDependent(List jndiNames, J2EEModule j2eeModule ) {
    boolean is_dep = false;

    J2EEMetaData metaData = j2eeModule.getJ2EEMetaData();
    if ( metaData != null ) {
      Iterator ejbRefIterator = metaData.getEJBRefs();
      if ( ejbRefIterator != null ) {
        while ( ejbRefIterator.hasNext() ) {
          EJBRefMetaData ref = ( EJBRefMetaData )ejbRefIterator.next();

          if ( jndiNames.contains( ref.getJNDIName() ) ) {
            is_dep = true;
            break;
          } else if ( metaData instanceof ServerJ2EEMetaData ) {
            // get all of the local references
            ServerJ2EEMetaData serverMetaData = ( ServerJ2EEMetaData )metaData;
            Iterator ejbLocalRefIterator = serverMetaData.getEJBLocalRefs();
            if (ejbLocalRefIterator != null) {
              while ( ejbLocalRefIterator.hasNext() ) {
                EJBLocalRefMetaData localRef = ( EJBLocalRefMetaData )ejbLocalRefIterator.next();

                if ( jndiNames.contains( localRef.getJNDIName() ) ) {
                  is_dep = true;
                  break;
                }
              }
            }
          }
        }
      }
    }


    return is_dep;
  }


  /**
   * is the specified source URL deployed with this deployer service? We don't
   * look for J2EE modules that may be contained with this code source; rather,
   * we only look at the top-level URL
   * @param url the code source we're searching for
   * @return true if the URL has been deployed
   */
  public boolean isDeployed( URL url ) throws DeploymentException, java.rmi.RemoteException {
    url = fixURLUtility( url );
    return deployments.containsKey( url );
  }

  /**
   * does the deployment service write out serialized XML representations of the
   * deployed modules?
   * @return the persistXML property
   */
  public boolean isPersistXML() {
    return persistXML;
  }

  /**
   * should we create these XML configuration files with or without DTD validation?
   * The default is false.
   */
  public boolean isValidateXML() {
    return validateXML;
  }

  /**
   * @return true if the initial startup deployment for all persistent urls is finished
   */
  public boolean isStartupDeployComplete() throws java.rmi.RemoteException {
    return startupDeployComplete;
  }

  /**
   * find the factory that matches the specified URL, looking at the custom
   * factories first and then at the default factories.
   * @return the matching factory, or null if none matches
   */
  public J2EEModuleFactory lookupJ2EEModuleFactory( URL url, URL origURL ) throws DeploymentException
  {
    J2EEModuleFactory j2eeModuleFactory = lookupJ2EEModuleFactory( url, origURL, customFactories.iterator() );

    if (j2eeModuleFactory == null )
      j2eeModuleFactory = lookupJ2EEModuleFactory( url, origURL, defaultFactories.iterator() );

    return j2eeModuleFactory;
  }

  /**
   * @param factoryIterator iterates over the list of Factories to use to lookup/match the specified URL.
   */
  public J2EEModuleFactory lookupJ2EEModuleFactory( URL url, URL origURL, Iterator factoryIterator )
    throws DeploymentException
  {
    J2EEModuleFactory j2eeModuleFactory = null;

    while (factoryIterator.hasNext() ) {
      J2EEModuleFactory factory = (J2EEModuleFactory) factoryIterator.next();
      if ( factory.matchesFingerPrints( url, origURL ) ) {
        j2eeModuleFactory = factory;
        break;
      }
    }

    return j2eeModuleFactory;
  }

  /**
   * redeploy any modules that have changed (ignoring deletions)
   */
  private void redeployChanged() throws Exception {
    synchronized (deployments) {

      Object [] possiblyChanged = deployments.values().toArray();
      for (int i = 0; i < possiblyChanged.length; i++) {
        WatchedDeployment watchedDeployment = (WatchedDeployment)possiblyChanged[i];
        if ( watchedDeployment.changed() ) {
          redeploy( watchedDeployment.getURL() );
        }
      }
    }
  }

  /** Actively scan the watched directories for changes (and process them,
   * of course). If any deployment changes, we redeploy it.
   * Remove any deployed items that have disappeared.
   * Once we're done processing the deployed application, we'll set up one
   * more iteration of this active-scanning process, at an interval specified
   * by PollFrequency, if hot deployment is enabled
   */
  public void run() {
    if ( status == 3 ) {
      try {
        synchronized (deployments) {
          undeployRemoved();
          redeployChanged();
          checkWatchedDirectories();
        }
      }
      catch ( DeploymentInValidApplicationException iVAEx ) {
        // Do nothing.  The invalid application has already been reported by deploy
      }
      catch ( Exception e ) {
        getLogger().logError( e.getMessage(), e );
      }

      try {
        if (hotDeploy) {
          scheduleRunnable(this, pollFrequency * 1000L);
        } else
          if(getLogger().isDebugEnabled()) {
            getLogger().logDebug(RB.getString(this,"DeployerService.NoHotDeploy"));
          }

      } catch (Exception e) {
        getLogger().logError( e.getMessage(), e );
      }
    }
  }

  /**
   * set the directory that is scanned periodically for changes in modules.
   * This method actually *adds* a watched directory to the list of watched directories.
   * If the directory doesn't exist, we try to create it.
   * @param directoryName the path to a watched directory
   * @throws DeploymentException if the directory can't be created or isn't a directory
   */
  public void setDeployDirectory( String directoryName ) throws DeploymentException {
    synchronized (this) {
      try {
        File newDeployDirectory = new File(directoryName);
        if (!newDeployDirectory.exists()) {
          newDeployDirectory.mkdirs();
        }

        if (!newDeployDirectory.exists() || !newDeployDirectory.isDirectory() ) { // was it created?
          String message = RB.getString(this, "DeployerService.WatchFailed", newDeployDirectory);
          getLogger().logError(message);
          throw new DeploymentException(message);

        } else {

          watchedDirectories.add( newDeployDirectory.getCanonicalFile() );

          if(getLogger().isDebugEnabled()) {
            String message = RB.getString(this,"DeployerService.Watching", newDeployDirectory);
            getLogger().logDebug(message);
          }
        }
      } catch (IOException ioe) {
          String message = RB.getString(this, "DeployerService.WatchFailed", directoryName);
          getLogger().logError(message, ioe);
          throw new DeploymentException(message);
      }
    }
  }

  /**
   * add a server deployment directory. This process also causes the new
   * directory to be actively scanned for changes. If the new deployment directory
   * is already configured as a deployment directory, then we reject the
   * new directory. Otherwise, the new directory is added to the set of deployment
   * directories and stored in the server configuration file.
   * @param directoryName path to the directory, like <code>D:/myapps</code>.
   * @throws DeploymentException if the new directory is invalid
   */
  public void addDeployDirectory( String directoryName ) throws DeploymentException {
    boolean alreadyWatched = false;
    try {
      JRunServerMetaData serviceMgr = new JRunServerMetaData(serverDescriptorFile);
      ServiceMetaData deploySvc = serviceMgr.getServiceByName("DeployerService");

      try {
        File possibleDir = new File(directoryName);
        possibleDir = possibleDir.getCanonicalFile();
        Iterator attrs = deploySvc.getAttributes();

        while (attrs.hasNext()) {
          AttributeMetaData attr = (AttributeMetaData)attrs.next();
          if (attr.getName().equals("deployDirectory")) {
            String value = attr.getText();

            value = PropertiesUtil.expandDynamicVariables(value, null, System.getProperties() ) ;
            value = value.replace('\\', '/');

            if ( new File( value ).getCanonicalFile().equals(possibleDir) ) {
              alreadyWatched = true;
              break;
            }
          }
        }
      }
      catch (IOException ex) {}

      if (alreadyWatched) {
        String message = RB.getString(this, "DeployerService.AlreadyWatched", directoryName);
        throw new DeploymentException(message);
      }
      else {
        setDeployDirectory(directoryName);
        new AttributeMetaData(deploySvc, "deployDirectory", null, directoryName);
        serviceMgr.exportDocument();
      }
    }

    catch (MetaDataException mde) {
      String message = RB.getString(this, "DeployerService.WatchFailed", directoryName);
      getLogger().logError(message);
      throw new DeploymentException(message);
    }
    catch (DeploymentException de) {
      throw de;
    }
  }

  /**
   * Remove the directory from the list of watched directories and from the XML configuration.
   * If the configuration can't be updated, the directory is watched again.
   * @param directoryName path to the directory, like <code>D:/myapps</code>.
   * @throws DeploymentException
   */
  public void removeDeployDirectory( String directoryName ) throws DeploymentException {
    boolean removed = false;
    File possibleDir = new File(directoryName);

    try {
      possibleDir = possibleDir.getCanonicalFile();
    }
    catch (IOException ioe) {
      String message = RB.getString(this, "DeployerService.RemoveWatchFailed", possibleDir);
      getLogger().logError(message);
      throw new DeploymentException(message);
    }

    synchronized(watchedDirectories){
      Iterator removeIter = watchedDirectories.iterator();
      while(removeIter.hasNext()){
        File fileEntry = (File)removeIter.next();
        if(fileEntry.equals(possibleDir)){
          removeIter.remove();
          String message = RB.getString(this, "DeployerService.RemoveWatching", possibleDir);
          getLogger().logInfo(message);
          removed = true;
          break;
        }
      }
    }

    // this is being removed from memory lets reflect that in the jrun.xml.
    if(removed){
      try {
        JRunServerMetaData serviceMgr = new JRunServerMetaData(serverDescriptorFile);
        ServiceMetaData deploySvc = serviceMgr.getServiceByName("DeployerService");

        Iterator attrs = deploySvc.getAttributes();
        while (attrs.hasNext()) {
          AttributeMetaData attr = (AttributeMetaData)attrs.next();

          if (attr.getName().equals("deployDirectory")) {
            String value = attr.getText();
            value = PropertiesUtil.expandDynamicVariables(value, null, System.getProperties() ) ;
            value = value.replace('\\', '/');

            if( new File( value ).getCanonicalFile().equals(possibleDir)) {
              attr.remove();
              serviceMgr.exportDocument();
              break;
            }
          }
        }
        return;
      }
      catch (Exception ex) {
        String message = RB.getString(this, "DeployerService.RemoveWatchFailed", possibleDir);
        getLogger().logError(message);
        setDeployDirectory(directoryName);
        throw new DeploymentException(message);

      }

    } else {
      String message = RB.getString(this, "DeployerService.RemoveWatchFailed", possibleDir);
      getLogger().logError(message);
      throw new DeploymentException(message);
    }
  }
  /**
   *  change the state of the hot-deploy setting. When this property is true,
   * we actively scan the watched directories (every several seconds) and redeploy
   * new or changed files that we detect. The default is "true"
   * @param newValue true if we're going to actively scan the deployed_directory
   * for changes, otherwise we don't actively scan for changes
   */
  public void setHotDeploy(boolean newValue) {
    boolean oldValue = hotDeploy;
    hotDeploy = newValue;
    if (oldValue && !newValue) {
      try {
         unscheduleRunnable( this );

      } catch (Exception e) {
         // ignored, the runnable is being unscheduled anyway
      }
    } else {
        if (!oldValue && newValue) {
          try {
            String message = RB.getString(this, "DeployerService.HotDeploy");
            getLogger().logInfo(message);
            if (status == 3)
              scheduleRunnable(this, 0 );

          } catch (Exception e) {
            String message = RB.getString(this, "DeployerService.ScheduleFailed");
            getLogger().logError(message, e);
        }
      }
    }
  }

  /**
   * modify the interval at which we scan for changed files in the deployment directories.
   * The default value is 5 seconds.
   * @param seconds the new poll frequency in seconds. If the new frequency is
   * less than 1 second, we arbitrarily set the frequency to 1.
   */
  public void setPollFrequency(long seconds) {
    if (seconds <= 0) {
      seconds = 1;
    }
    pollFrequency = seconds;
  }

  /**
   * set the directory used to store expanded, temporary copies of Applications
   * and J2EE Modules.  If the directory doesn't exist, we create it.
   * @param path the fully qualified path, such as <code>D:/JRun/temp</code> on Windows.
   */
  public void setTemporaryDirectory(String path) throws IOException {
    // make sure the path is valid
    File dir = new File(path);
    if (!dir.exists())
      dir.mkdirs();

    temporaryDirectory = dir.getCanonicalPath();

    //set Temporary Directory for all registered Factories.
    Iterator deployEntry =  customFactories.iterator();
    J2EEModuleFactory j2eeModuleFactory;

    while( deployEntry.hasNext() ) {
      j2eeModuleFactory = (J2EEModuleFactory)deployEntry.next();
      j2eeModuleFactory.setTemporaryDirectory( temporaryDirectory );
    }

    deployEntry =  defaultFactories.iterator();

    while( deployEntry.hasNext() ) {
      j2eeModuleFactory = (J2EEModuleFactory)deployEntry.next();
      j2eeModuleFactory.setTemporaryDirectory( temporaryDirectory );
    }
  }

  /**
   * set the URL of an application that needs to be deployed when the deployer
   * service is started. If the service is already initialized, it is deployed right away.
   * @param newURL the URL to load from
   */
  public void setUrl( String newURL ) throws DeploymentException {
    if ( getStatus() != 0 ) {
      try {
        deploy( new URL( newURL ) );
      } catch ( IOException e ) {
        getLogger().logError( e );
        throw new DeploymentException( e );
      }
    } else {
        try {
          synchronized ( persistentURLs ) {
            persistentURLs.add( fixURLUtility( new URL( newURL ) ) );
          }
        } catch ( MalformedURLException ex ) {
        }
    }
  }

  /**
   * set the filename of an application that needs to be deployed when the deployer
   * service is started. If the service is already initialized, it is deployed right away.
   * @param newFile the name of the file to deploy
   */
  public void setFile( String newFile ) throws DeploymentException {
    if ( getStatus() != 0 ) {
      try {
        deploy( new File( newFile ).toURL() );
      } catch ( IOException e ) {
        getLogger().logError( e );
        throw new DeploymentException( e );
      }
    } else {
      synchronized ( persistentURLs ) {
        persistentURLs.add( fixURLUtility( newFile ) );
      }
    }
  }

  /**
   * does the deployment service write out serialized XML representations of the
   * deployed modules? The setting is passed on to all registered factories.
   * By default, this property is set to false.
   * @param newValue the new persistXML setting
   */
  public void setPersistXML( boolean newValue ) {
    persistXML = newValue;
    Iterator deployEntry = customFactories.iterator();
    J2EEModuleFactory j2eeModuleFactory;

    while ( deployEntry.hasNext() ) {
      j2eeModuleFactory = ( J2EEModuleFactory )deployEntry.next();
      j2eeModuleFactory.setPersistXML( newValue );
    }

    deployEntry = defaultFactories.iterator();

    while ( deployEntry.hasNext() ) {
      j2eeModuleFactory = ( J2EEModuleFactory )deployEntry.next();
      j2eeModuleFactory.setPersistXML( newValue );
    }
  }

  /**
   * should we validate XML files against their DTDs. The default is to not validate
   * the XML configuration files.
   * @param newValue true if we should validate all XML files
   */
  public void setValidateXML( boolean newValue ) {
    validateXML = newValue;
    Iterator deployEntry = customFactories.iterator();
    J2EEModuleFactory j2eeModuleFactory;

    while ( deployEntry.hasNext() ) {
      j2eeModuleFactory = ( J2EEModuleFactory )deployEntry.next();
      j2eeModuleFactory.setValidateXML( newValue );
    }

    deployEntry = defaultFactories.iterator();

    while ( deployEntry.hasNext() ) {
      j2eeModuleFactory = ( J2EEModuleFactory )deployEntry.next();
      j2eeModuleFactory.setValidateXML( newValue );
    }
  }

  /**
   * perform necessary JRun server functions to start a service
   */
  public void start() throws Exception {
    super.start();

    try {
      ObjectName eventService = new ObjectName(":service=JRunServiceDeployer");

      Object[] params = new Object[2];
      params[0] = this;
      params[1] = null;

      String[] sig = new String[2];
      sig[0] = "solberel.kernel.ServerEventListener";
      sig[1] = "java.lang.Object";

      invokeMethod(eventService, "addEventListener", params, sig);
    }
    catch (Exception e) {
      String message = RB.getString(this, "DeployerService.RegisterFailed");
      getLogger().logError(message, e);
    }

    status = 3;
  }

  /**
   * stop this deployer service so that no more deployments take place
   */
  public void stop() throws Exception {
    synchronized (deployments) {
      Iterator deploymentsIter = deployments.values().iterator();

      while (deploymentsIter.hasNext()) {
        WatchedDeployment watchedDeployment = ( WatchedDeployment )deploymentsIter.next();
        Iterator modulesIter = watchedDeployment.getJ2EEModules();

        if ( modulesIter != null ) {
          while ( modulesIter.hasNext() ) {
            J2EEModule j2eeModule = ( J2EEModule )modulesIter.next();

            ( (ConfigurableServicePartition)j2eeModule ).stop();
          }
        }
      }
    }

    super.stop();

    status = 5;
  }

  /**
   * redeploy an application. If the code source is referenced by another
   * code source, then we also undeploy and redeploy all code sources that
   * reference this code source
   * @param url the code source we're reloading
   */
  public void redeploy( URL url ) throws DeploymentException, java.rmi.RemoteException {
    url = fixURLUtility( url );
    boolean bUrlIsAlreadyUndeployed = false;
    boolean bUrlIsAlreadyRedeployed = false;
    WatchedDeployment watchedDeployment = ( WatchedDeployment )deployments.get( url );
    Collection dependents = getDependents ( watchedDeployment );
    if ( dependents != null ) {
      Iterator dependentIterator = dependents.iterator();
      while ( dependentIterator.hasNext() ) {
        watchedDeployment = ( WatchedDeployment )dependentIterator.next();
        URL dependentUrl = watchedDeployment.getURL();

        undeploy( dependentUrl );
        if ( dependentUrl.sameFile( url ) ) {
          bUrlIsAlreadyUndeployed = true;
        }
      }
    }

    if ( !bUrlIsAlreadyUndeployed ) {
      undeploy( url );
    }

    if ( dependents != null ) {
      serverClassLoader = serverClassLoader.create();
      Iterator dependentIterator = dependents.iterator();
      while ( dependentIterator.hasNext() ) {
        watchedDeployment = ( WatchedDeployment )dependentIterator.next();
        URL dependentUrl = watchedDeployment.getURL();

        deploy( dependentUrl );
        if ( dependentUrl.sameFile( url ) ) {
          bUrlIsAlreadyRedeployed = true;
        }
      }
    }

    if ( !bUrlIsAlreadyRedeployed ) {
      deploy( url );
    }
  }


  /**
   * undeploy the application using the supplied code source URL
   * @param url the code source to undeploy
   */
  public void undeploy( URL url )
    throws DeploymentException, java.rmi.RemoteException
  {
    ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader( serverClassLoader );

      url = fixURLUtility( url );

      synchronized (deployments) {

        WatchedDeployment watchedDeployment = (WatchedDeployment)deployments.get(url);

        if ( watchedDeployment != null ) {
          try {
            undeploy( watchedDeployment );
          } finally {
            deployments.remove(url);
          }
        } else {
          String message = RB.getString(this, "DeployerService.NoSuchURL", url.toString());
          throw new DeploymentException( message );
        }
      }
    }
    catch (DeploymentException de){
      throw de;
    }
    catch ( Exception e ) {
      String message = RB.getString(this, "DeployerService.UndeployFailed", url.toString());
      getLogger().logError(message, e);
      throw new DeploymentException(message, e);
    } finally {
      Thread.currentThread().setContextClassLoader( origClassLoader );
    }
  }

  /**
   * undeploys a code source
   * @param watchedDeployment The deployment to undeploy
   */
  private void undeploy( WatchedDeployment watchedDeployment ) throws DeploymentException {
    Iterator modulesIter = watchedDeployment.getJ2EEModules();
    boolean bFailure = false;

    if ( modulesIter != null ) {
      String message = RB.getString( this, "DeployerService.Undeploying", watchedDeployment);
      getLogger().logInfo( message );

      while ( modulesIter.hasNext() ) {
        try {
          J2EEModule j2eeModule = ( J2EEModule )modulesIter.next();

          ( (ConfigurableServicePartition)j2eeModule ).stop();
          ( (ConfigurableServicePartition)j2eeModule ).destroy();
        } catch ( Exception e ) {
          bFailure = true;
          message = RB.getString(this, "DeployerService.UndeployFailed", watchedDeployment.getURL());
          getLogger().logError(message, e);
        }
      }
    }

    if ( !bFailure ) {
      // Clear the factory's resource caches for this deployment
      J2EEModuleFactory factory = watchedDeployment.getFactory();
      URL url = watchedDeployment.getURL();
      if ( factory != null && url != null ) {
        factory.clearResources( url );
      }

      // Delete any temp copies
      File tempFile = watchedDeployment.getTempFile();
      if ( factory != null && tempFile != null ) {
        try {
          factory.clearResources(tempFile.toURL());
        } catch ( MalformedURLException me ) {
          getLogger().logError( me );
        }
        tempFile.delete();
      }
    }
  }


  /**
   * undeploy applications that no longer exist
   */
  private void undeployRemoved() throws Exception {
    ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader( serverClassLoader );

      synchronized (deployments) {
        Iterator deploymentIter = deployments.values().iterator();

        while (deploymentIter.hasNext()) {
          WatchedDeployment watchedDeployment = ( WatchedDeployment )deploymentIter.next();

          if ( !watchedDeployment.exists() ){
            try {
                undeploy( watchedDeployment );
              }
              catch (DeploymentException de){

            }
            deploymentIter.remove();
          }
        }
      }
    } finally {
      Thread.currentThread().setContextClassLoader( origClassLoader );
    }
  }

  /**
   * deploy an application and add it as a persistent, deployed URL. Unless the
   * application is located in a watched directory or is already persistent,
   * we also add it to the SERVER-INF/jrun.xml file
   * @param newURL the application's URL
   */
  public void deployPersistentURL( URL newURL ) throws DeploymentException {
    try {
      this.deploy( newURL );
    } catch ( java.rmi.RemoteException remoteException ) {
      remoteException.printStackTrace();
    }
    newURL = fixURLUtility( newURL );
    if ( inWatchedDirectory( newURL ) ) {
      return;
    }
    boolean need_persistence = true;
    try {
      synchronized ( persistentURLs ) {
        Iterator url_iter = persistentURLs.iterator();
        while ( url_iter.hasNext() ) {
          if ( ( ( URL )url_iter.next() ).equals( newURL ) ) {
            need_persistence = false;
            break;
          }
        }
      }

      if ( need_persistence ) {
        JRunServerMetaData serviceMgr = new JRunServerMetaData( serverDescriptorFile );
        ServiceMetaData deploySvc = serviceMgr.getServiceByName( "DeployerService" );
        new AttributeMetaData( deploySvc, "url", null, newURL.toString() );
        serviceMgr.exportDocument();

        synchronized ( persistentURLs ) {
          persistentURLs.add( newURL );
        }
      }
    } catch ( MetaDataException mde ) {
      throw new DeploymentException( mde );
    }

  }

  /**
   * undeploy an application and remove it as a persistent, deployed URL. We
   * also remove the matching "file" or "url" entry from the SERVER-INF/jrun.xml file,
   * if present.
   * @param url the URL of the deployed application to remove
   */
  public void undeployPersistentURL( URL url ) throws DeploymentException {
    url = fixURLUtility( url );

    synchronized ( persistentURLs ) {
      persistentURLs.remove( url );
    }

    try {
      this.undeploy( url );
    } catch ( java.rmi.RemoteException remoteException ) {
      remoteException.printStackTrace();
    }

    try {
      JRunServerMetaData serviceMgr = new JRunServerMetaData( serverDescriptorFile );
      ServiceMetaData deploySvc = serviceMgr.getServiceByName( "DeployerService" );

      Iterator attrs = deploySvc.getAttributes();
      while ( attrs.hasNext() ) {
        AttributeMetaData attr = ( AttributeMetaData )attrs.next();

        if ( attr.getName().equals( "file" ) ) {
          if ( fixURLUtility( attr.getText() ).equals( url ) ) {
            attr.remove();
            serviceMgr.exportDocument();
            break;
          }
        } else {
          if ( attr.getName().equals( "url" ) ) {
            if ( fixURLUtility( new URL( attr.getText() ) ).equals( url ) ) {
              attr.remove();
              serviceMgr.exportDocument();
              break;
            }
          }
        }
      }
    } catch ( Exception e ) {
      throw new DeploymentException( e );
    }
  }

  /**
   * determine whether or not the supplied URL is located in a watched directory
   * @param url the URL we're looking for
   * @return true if <code>url</code> is located in a watched directory
   */
  public boolean inWatchedDirectory( URL url ) {
    Iterator deployEntry =  watchedDirectories.iterator();

    while( deployEntry.hasNext() ) {
      File watchedDir = (File)deployEntry.next();
      File [] possibleConfigs = watchedDir.listFiles();
      if ( possibleConfigs == null )
        continue; // the watched directory is missing or unreadable

      for (int i = 0; i < possibleConfigs.length; i++) {
        File possibleConfig = possibleConfigs[i];

        try {
          boolean is_match = fixURLUtility( possibleConfig.toURL() ).equals( url );

          if ( is_match ) {
            return true;
          }
        } catch (Exception e) {
          // we have a bad file
        }
      }
    }

    return false;
  }

  /**
   * Utility method to turn a file name into a normalized file: URL. This means changing file
   * separators to be '/', make the File path canonical, expand dynamic variables.
   * @param urlString file name to fix
   * @return Normalized URL
   */
  private URL fixURLUtility( String urlString ){
    String value = null;
    try {
      value = PropertiesUtil.expandDynamicVariables( urlString, null, System.getProperties() ) ;
      value = value.replace('\\', '/');
      File fileEntry = new File( value );
      fileEntry = fileEntry.getCanonicalFile();
      return fileEntry.toURL();
    } catch(MalformedURLException ex) {
      throw new DeployerURLException( ex, ex.getMessage() );
    } catch(IOException ioe) {
      throw new DeployerPathException( ioe, ioe.getMessage() );
    }
  }

  /**
   * Utility method to normalize file: type of urls. This means changing file separators to be '/',
   * make the File path canonical, expand dynamic variables.  If a host name exists in the URL, the
   * host is not changed.
   * @param url URL to fix
   * @return Normalized URL
   */
  private URL fixURLUtility( URL url ){
    try {

      if(url.getProtocol().equals("file")){
        String value = PropertiesUtil.expandDynamicVariables( url.getFile(), null, System.getProperties() ) ;
        value = value.replace('\\', '/');
        File fileEntry = new File( value );
        fileEntry = fileEntry.getCanonicalFile();
        return fileEntry.toURL();
      } else {
        String value = PropertiesUtil.expandDynamicVariables( url.toString(), null, System.getProperties() ) ;
        value = value.replace('\\', '/');
        return new URL( value );
      }

    } catch ( Exception ex ) {
        return url;
    }
  }

}
