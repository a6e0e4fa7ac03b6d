package solberel.kernel;

/**
 * A service partition whose children and attributes come from the server's
 * jrun.xml (or a module's own jrun.xml).
 */
public class ConfigurableServicePartition extends ServicePartition
{
}
