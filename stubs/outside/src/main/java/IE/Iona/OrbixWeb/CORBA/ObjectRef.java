package IE.Iona.OrbixWeb.CORBA;

/**
 * Stand-in for the vendor ORB's (package IE.Iona.OrbixWeb) view of an object reference, given by
 * _OrbixWeb.Object(obj): whether the reference has an open connection, and a ping of its object.
 */
public class ObjectRef
{
    private final org.omg.CORBA.Object m_Object;

    public ObjectRef(org.omg.CORBA.Object p_Object)
    {
        m_Object = p_Object;
    }

    /** True when the ORB holds an open connection to the endpoint the reference was bound at. */
    public boolean _hasValidOpenChannel()
    {
        return ORB.hasOpenConnection(m_Object);
    }

    /** One round trip to the object; a system exception tells that it can't be reached. */
    public void _IT_PING()
    {
        if (m_Object._non_existent())
            throw new org.omg.CORBA.OBJECT_NOT_EXIST();
    }
}
