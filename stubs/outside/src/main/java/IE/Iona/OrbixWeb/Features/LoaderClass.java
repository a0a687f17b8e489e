package IE.Iona.OrbixWeb.Features;

/**
 * Stand-in for the vendor ORB's (package IE.Iona.OrbixWeb) loader class, which a server hands to
 * _CORBA.Orbix.connect to load objects on demand. No caller uses a member of it, so it holds none;
 * the stand-in ORB keeps every connected object in memory and never asks a loader.
 */
public class LoaderClass
{
}
