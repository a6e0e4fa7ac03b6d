package jrun.deployment;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.cluster.ClusterableServiceAdapterMBean;

/**
 * The management interface of the DeployerService: what is deployed, the
 * deploy directories, the persistent deployments of jrun.xml, and the
 * settings of jrun.xml.
 */
public interface DeployerServiceMBean extends ClusterableServiceAdapterMBean
{
  void deploy( URL url ) throws DeploymentException, RemoteException;

  void redeploy( URL url ) throws DeploymentException, RemoteException;

  void undeploy( URL url ) throws DeploymentException, RemoteException;

  boolean isDeployed( URL url ) throws DeploymentException, RemoteException;

  boolean isStartupDeployComplete() throws RemoteException;

  void deployPersistentURL( URL url ) throws DeploymentException;

  void undeployPersistentURL( URL url ) throws DeploymentException;

  String[] getDeployedURLs();

  String[] getWARs();

  String[] getEJBs();

  String[] getEARs();

  String[] getRARs();

  ArrayList getDeployedComponentObjectNames( URL url ) throws DeploymentException;

  void addDeployDirectory( String directoryName ) throws DeploymentException;

  void removeDeployDirectory( String directoryName ) throws DeploymentException;

  String[] getDeployDirectoryList();

  void setDeployDirectory( String directoryName ) throws DeploymentException;

  void setUrl( String url ) throws DeploymentException;

  void setFile( String file ) throws DeploymentException;

  boolean getHotDeploy();

  void setHotDeploy( boolean hotDeploy );

  long getPollFrequency();

  void setPollFrequency( long seconds );

  String getTemporaryDirectory();

  void setTemporaryDirectory( String path ) throws IOException;

  boolean isPersistXML();

  void setPersistXML( boolean persistXML );

  boolean isValidateXML();

  void setValidateXML( boolean validateXML );
}
