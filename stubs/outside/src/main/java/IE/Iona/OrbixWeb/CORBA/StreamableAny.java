package IE.Iona.OrbixWeb.CORBA;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

import com.sun.corba.ee.impl.corba.AnyImpl;

/**
 * Part of the stand-in for the vendor ORB (package IE.Iona.OrbixWeb): an Any that keeps the holder
 * given to insert_Streamable, as the generated stubs and skeletons expect. It is written through
 * the holder, and a value read into the Any (DII reply, DSI parameters) also fills the holder.
 */
class StreamableAny extends AnyImpl
{
    private Streamable m_Holder;

    StreamableAny(com.sun.corba.ee.spi.orb.ORB p_Orb)
    {
        super(p_Orb);
    }

    public void insert_Streamable(Streamable p_Holder)
    {
        super.type(p_Holder._type());
        m_Holder = p_Holder;
    }

    /** A new type drops the holder, unless it is the holder's own. */
    public void type(TypeCode p_Type)
    {
        if (null != m_Holder && !m_Holder._type().equal(p_Type))
            m_Holder = null;
        super.type(p_Type);
    }

    public void write_value(OutputStream p_Out)
    {
        if (null != m_Holder)
            m_Holder._write(p_Out);
        else
            super.write_value(p_Out);
    }

    public void read_value(InputStream p_In, TypeCode p_Type)
    {
        Streamable l_Holder = m_Holder;
        m_Holder = null;
        super.read_value(p_In, p_Type);
        if (null != l_Holder)
        {
            l_Holder._read(super.create_input_stream());
            m_Holder = l_Holder;
        }
    }
}
