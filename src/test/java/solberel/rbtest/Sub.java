package solberel.rbtest;

/** A class of a package without texts, for the RB test. */
public class Sub extends solberel.util.ReflectionMessageException
{
}
