package solberel.rmi;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

import solberel.cluster.ClusterAlgorithm;
import solberel.cluster.ClusterableService;

/**
 * A method call sent to a clustered service: the method's name, signature
 * and arguments, the caller's security id, the algorithm that chose the
 * server and the servers the caller knows. It comes back with the result
 * or the throwable, and with the servers the caller did not know yet.
 */
public class Invocation implements Serializable
{
    private String methodName;
    private String[] signature;
    private Object[] args;
    private Object securityID;
    private ClusterAlgorithm clusterAlgorithm;
    private ArrayList knownServices;

    private transient Method method;
    private Object methodResult;
    private Throwable throwable;

    public Invocation( String methodName, String[] signature, Object[] args, Object securityID,
                       ClusterAlgorithm clusterAlgorithm, ArrayList knownServices )
    {
        this.methodName       = methodName;
        this.signature        = signature;
        this.args             = args;
        this.securityID       = securityID;
        this.clusterAlgorithm = clusterAlgorithm;
        this.knownServices    = new ArrayList( knownServices );
    }

    public String getMethodName()                  { return methodName; }
    public String[] getSignature()                 { return signature; }
    public Object[] getArgs()                      { return args; }
    public void setArgs( Object[] args )           { this.args = args; }
    public Object getSecurityID()                  { return securityID; }
    public ClusterAlgorithm getClusterAlgorithm()  { return clusterAlgorithm; }
    public Method getMethod()                      { return method; }
    public void setMethod( Method method )         { this.method = method; }
    public Object getMethodResult()                { return methodResult; }
    public void setMethodResult( Object result )   { methodResult = result; }
    public Throwable getThrowable()                { return throwable; }
    public void setThrowable( Throwable t )        { throwable = t; }

    /**
     * Returns the servers the caller knows, with those the callee added.
     */
    public ArrayList getKnownServices()
    {
        return knownServices;
    }

    /**
     * Adds a server the caller did not know.
     */
    public void addService( ClusterableService service )
    {
        knownServices.add( service );
    }
}
