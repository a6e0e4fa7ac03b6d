package jrun.deployment;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The deployer as other servers and tools reach it over RMI.
 */
public interface DeployerServiceRemote extends Remote
{
  void deploy( URL url ) throws DeploymentException, RemoteException;

  void redeploy( URL url ) throws DeploymentException, RemoteException;

  void undeploy( URL url ) throws DeploymentException, RemoteException;

  boolean isDeployed( URL url ) throws DeploymentException, RemoteException;

  boolean isStartupDeployComplete() throws RemoteException;
}
