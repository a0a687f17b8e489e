package IE.Iona.OrbixWeb.CORBA;

import com.sun.corba.ee.impl.orb.ORBSingleton;

/**
 * Stand-in for the vendor ORB's (package IE.Iona.OrbixWeb) singleton ORB, named as
 * org.omg.CORBA.ORBSingletonClass: glassfish-corba's singleton whose Any keeps inserted holders.
 */
public class singletonORB extends ORBSingleton
{
    static
    {
        ORB.setupSystemProperties();
    }

    public org.omg.CORBA.Any create_any()
    {
        return new StreamableAny(this);
    }
}
