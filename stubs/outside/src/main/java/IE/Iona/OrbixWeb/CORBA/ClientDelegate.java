package IE.Iona.OrbixWeb.CORBA;

import java.util.NoSuchElementException;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

import com.sun.corba.ee.impl.corba.RequestImpl;
import com.sun.corba.ee.impl.protocol.ClientDelegateImpl;
import com.sun.corba.ee.spi.transport.ContactInfoList;

/**
 * Part of the stand-in for the vendor ORB (package IE.Iona.OrbixWeb): glassfish-corba's client
 * delegate, whose DII requests return their value in an Any that keeps the inserted holder, and
 * which reports a call to a server that has gone as COMM_FAILURE, as the vendor ORB does.
 */
class ClientDelegate extends ClientDelegateImpl
{
    private final ORB m_Orb;

    ClientDelegate(ORB p_Orb, ContactInfoList p_ContactInfoList)
    {
        super(p_Orb, p_ContactInfoList);
        m_Orb = p_Orb;
    }

    public org.omg.CORBA.Request request(org.omg.CORBA.Object p_Self, String p_Operation)
    {
        return new RequestImpl(m_Orb, p_Self, null, p_Operation, null,
                               m_Orb.create_named_value("", m_Orb.create_any(), 0), null, null);
    }

    public InputStream invoke(org.omg.CORBA.Object p_Self, OutputStream p_Out)
        throws ApplicationException, RemarshalException
    {
        try
        {
            return super.invoke(p_Self, p_Out);
        }
        catch (TRANSIENT | OBJECT_NOT_EXIST e)
        {
            // The server can't be reached, or the one there now doesn't know the object: it has
            // ended, or ended and started again, since the reference was bound.
            COMM_FAILURE l_Failure = new COMM_FAILURE(e.getMessage(), e.minor, e.completed);
            l_Failure.initCause(e);
            throw l_Failure;
        }
    }

    /**
     * glassfish-corba sends a request again when its connection closed under it. When that second
     * try can't reach the server, the message of the first try is ended twice; the second end fails
     * (NoSuchElementException) and would hide the call's COMM_FAILURE. It is dropped, and the
     * invocation released as it would have been.
     */
    public void releaseReply(org.omg.CORBA.Object p_Self, InputStream p_In)
    {
        try
        {
            super.releaseReply(p_Self, p_In);
        }
        catch (NoSuchElementException e)
        {
            m_Orb.releaseOrDecrementInvocationInfo();
        }
    }
}
