package java.rmi.activation;

import java.io.Serializable;

/**
 * Stand-in for java.rmi.activation.ActivationID, which Java 17 removed with
 * RMI activation (JEP 407). Jini's JERI layer (Apache River 2.2.3) names the
 * class when it loads, so discovery, joining and the lookup service fail
 * without it; nothing activates here.
 * <p>
 * A class of a java.* package loads only from the boot class path: the build
 * puts this one alone in lib/jrun-activation.jar, and each VM that clusters
 * starts with <code>-Xbootclasspath/a:lib/jrun-activation.jar</code>.
 */
public class ActivationID implements Serializable
{
}
