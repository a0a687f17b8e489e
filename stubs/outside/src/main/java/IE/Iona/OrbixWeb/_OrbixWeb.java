package IE.Iona.OrbixWeb;

import IE.Iona.OrbixWeb.CORBA.ObjectRef;

/**
 * Stand-in for the vendor ORB's utility class IE.Iona.OrbixWeb._OrbixWeb: Object(obj) gives the
 * ORB's view of an object reference (open channel, ping).
 */
public class _OrbixWeb
{
    public static ObjectRef Object(org.omg.CORBA.Object p_Object)
    {
        return (null == p_Object) ? null : new ObjectRef(p_Object);
    }
}
