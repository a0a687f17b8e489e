package IE.Iona.OrbixWeb.CORBA;

import org.omg.CORBA.Any;
import org.omg.CORBA.DynamicImplementation;

import com.sun.corba.ee.impl.corba.ServerRequestImpl;
import com.sun.corba.ee.impl.protocol.ServerRequestDispatcherImpl;
import com.sun.corba.ee.impl.protocol.SpecialMethod;
import com.sun.corba.ee.spi.oa.ObjectAdapter;
import com.sun.corba.ee.spi.protocol.MessageMediator;

/**
 * Part of the stand-in for the vendor ORB (package IE.Iona.OrbixWeb): glassfish-corba's dispatcher
 * for connected objects, whose DSI requests take a result more than once, the last one being sent,
 * as the generated skeletons set it before and after the call; an exception set after a result is
 * sent instead of it.
 */
class ServerRequestDispatcher extends ServerRequestDispatcherImpl
{
    ServerRequestDispatcher(ORB p_Orb)
    {
        super(p_Orb);
    }

    protected MessageMediator dispatchToServant(Object p_Servant, MessageMediator p_Request, byte[] p_ObjectId, ObjectAdapter p_Adapter)
    {
        if (!(p_Servant instanceof DynamicImplementation) || null != SpecialMethod.getSpecialMethod(p_Request.getOperationName()))
            return super.dispatchToServant(p_Servant, p_Request, p_ObjectId, p_Adapter);
        ServerRequestImpl l_Request = new ServerRequest(p_Request, orb);
        ((DynamicImplementation) p_Servant).invoke(l_Request);
        return handleDynamicResult(l_Request, p_Request);
    }

    private static class ServerRequest extends ServerRequestImpl
    {
        private Any m_Result;
        private Any m_Exception;

        ServerRequest(MessageMediator p_Request, com.sun.corba.ee.spi.orb.ORB p_Orb)
        {
            super(p_Request, p_Orb);
        }

        public void set_result(Any p_Result)
        {
            if (null == m_Result)
            {
                super.set_result(p_Result);
                m_Result = p_Result;
            }
            else if (p_Result != m_Result)
                m_Result.read_value(p_Result.create_input_stream(), p_Result.type());
        }

        public void set_exception(Any p_Exception)
        {
            super.set_exception(p_Exception);
            m_Exception = p_Exception;
        }

        public Any checkResultCalled()
        {
            return (null != m_Exception) ? m_Exception : super.checkResultCalled();
        }
    }
}
