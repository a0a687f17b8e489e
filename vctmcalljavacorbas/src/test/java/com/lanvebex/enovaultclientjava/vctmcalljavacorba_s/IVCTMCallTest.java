/*
 * Checks the IVCTMCall remote interface end to end over OrbixWeb. Each test starts a server on one
 * free local port with two servants that share the Operations logic. One servant extends the
 * skeleton and the other is tied. Each test then binds the client ORB to each servant by its
 * marker and calls through the stub. clientOrb runs once to choose the port and build the client
 * ORB. startServer and stopServer bracket every test, so each test gets fresh servants.
 */
package com.lanvebex.enovaultclientjava.vctmcalljavacorba_s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;

import IE.Iona.OrbixWeb._CORBA;

/**
 * A server ORB on 127.0.0.1 holds one servant built on _IVCTMCallImplBase and one through
 * _tie_IVCTMCall; a client ORB made as VCTMCallClientImpl makes it binds to them by name.
 */
public class IVCTMCallTest
{
    private static final String HOST = "127.0.0.1";
    private static int s_Port;
    private static IE.Iona.OrbixWeb.CORBA.ORB s_ClientOrb;

    /** Answers from its arguments; the field "fail" raises a VaultException of two entries. */
    static class Operations implements _IVCTMCallOperations
    {
        /**
         * Prefixed to sendBuffer's reply, so an assertion can tell which servant answered.
         */
        private final String m_Tag;

        Operations(String p_Tag)
        {
            m_Tag = p_Tag;
        }

        public byte[] getUserSession(String aField, byte[] aData) throws VaultException
        {
            failOn(aField);
            // Returns aData shifted right by one, with the field length cast to a byte in front.
            // For example, "alias" with {1,2,3} gives {5,1,2,3}.
            byte[] l_Out = new byte[aData.length + 1];
            System.arraycopy(aData, 0, l_Out, 1, aData.length);
            l_Out[0] = (byte) aField.length();
            return l_Out;
        }

        public VaultOutBuffer sendBuffer(String aField, byte[] aData) throws VaultException
        {
            failOn(aField);
            // Echoes the data unchanged and tags the header with the servant's tag. For example,
            // the tie servant turns "<xml/>" into "tie:<xml/>".
            return new VaultOutBuffer(m_Tag + ":" + aField, aData);
        }

        private void failOn(String aField) throws VaultException
        {
            // A two-entry stack lets the tests check that the order of the entries and both codes
            // survive marshalling.
            if ("fail".equals(aField))
                throw new VaultException(new VaultORBError[] { new VaultORBError("first", 11), new VaultORBError("last", 22) });
        }
    }

    /**
     * The inheritance-based servant cannot be handed an Operations object the way the tie is, so
     * it keeps one and forwards both calls to it.
     */
    static class ImplBase extends _IVCTMCallImplBase
    {
        private final Operations m_Operations;

        ImplBase(String p_Marker, String p_Tag)
        {
            // The marker is the name that bind later asks for, so it must match the "IVCTM:" + tag
            // strings the tests use.
            super(p_Marker);
            m_Operations = new Operations(p_Tag);
        }

        public byte[] getUserSession(String aField, byte[] aData) throws VaultException
        {
            return m_Operations.getUserSession(aField, aData);
        }

        public VaultOutBuffer sendBuffer(String aField, byte[] aData) throws VaultException
        {
            return m_Operations.sendBuffer(aField, aData);
        }
    }

    @BeforeClass
    public static void clientOrb() throws Exception
    {
        // Port 0 makes the system choose a free port. The socket is closed at once so that Orbix
        // can listen on that port.
        try (ServerSocket l_Socket = new ServerSocket(0, 1, InetAddress.getByName(HOST)))
        {
            s_Port = l_Socket.getLocalPort();
        }
        Properties l_Props = new Properties();
        // Both ORB class properties point at OrbixWeb, so ORB.init returns an OrbixWeb ORB and the
        // cast below holds.
        l_Props.put("org.omg.CORBA.ORBClass", "IE.Iona.OrbixWeb.CORBA.ORB");
        l_Props.put("org.omg.CORBA.ORBSingletonClass", "IE.Iona.OrbixWeb.CORBA.singletonORB");
        s_ClientOrb = (IE.Iona.OrbixWeb.CORBA.ORB) org.omg.CORBA.ORB.init((String[]) null, l_Props);
    }

    @Before
    public void startServer()
    {
        // The servants are created anew for every test because stopServer shuts Orbix down after
        // each one.
        _CORBA.Orbix.listen(HOST, s_Port);
        new ImplBase("IVCTM:base", "base");
        // The tie wraps a plain Operations object under a marker distinct from the base servant's,
        // so the same logic is reachable through both skeleton styles.
        new _tie_IVCTMCall(new Operations("tie"), "IVCTM:tie");
    }

    @After
    public void stopServer()
    {
        _CORBA.Orbix.shutdown();
    }

    private static IVCTMCall bind(String p_Name)
    {
        // Both the daemon port and the IIOP port are pointed at the single test port, because the
        // server listens only there.
        s_ClientOrb.setConfigItem("IT_ORBIXD_PORT", String.valueOf(s_Port));
        s_ClientOrb.setConfigItem("IT_ORBIXD_IIOP_PORT", String.valueOf(s_Port));
        return IVCTMCallHelper.bind(p_Name, HOST, s_ClientOrb);
    }

    @Test
    public void bothServantsAnswerThroughTheStub() throws Exception
    {
        for (String l_Tag : new String[] { "base", "tie" })
        {
            IVCTMCall l_Call = bind("IVCTM:" + l_Tag);
            // Requiring the stub class makes sure the call is marshalled through the ORB rather
            // than reaching the servant object directly.
            assertEquals(_IVCTMCallStub.class, l_Call.getClass());
            assertArrayEquals(new byte[] { 5, 1, 2, 3 }, l_Call.getUserSession("alias", new byte[] { 1, 2, 3 }));
            VaultOutBuffer l_Out = l_Call.sendBuffer("<xml/>", new byte[] { 9, 8 });
            assertEquals(l_Tag + ":<xml/>", l_Out.outHeaderAndParamAndRC);
            assertArrayEquals(new byte[] { 9, 8 }, l_Out.outBlob);
        }
    }

    @Test
    public void vaultExceptionComesBackWithItsStack()
    {
        for (String l_Tag : new String[] { "base", "tie" })
        {
            IVCTMCall l_Call = bind("IVCTM:" + l_Tag);
            try
            {
                // "fail" as the field makes failOn throw before any reply is built. Reaching the
                // next line therefore means the exception was lost.
                l_Call.sendBuffer("fail", new byte[0]);
                fail("no VaultException");
            }
            catch (VaultException e)
            {
                assertEquals(2, e.error_stack.length);
                assertEquals("first", e.error_stack[0].full_message);
                assertEquals(11, e.error_stack[0].error_code);
                assertEquals("last", e.error_stack[1].full_message);
                assertEquals(22, e.error_stack[1].error_code);
            }
            try
            {
                l_Call.getUserSession("fail", new byte[0]);
                fail("no VaultException");
            }
            catch (VaultException e)
            {
                // The same exception path is checked for getUserSession; only the second entry's
                // code is compared here.
                assertEquals(22, e.error_stack[1].error_code);
            }
        }
    }

    /**
     * A dynamic request for an operation name that neither skeleton handles must come back as
     * BAD_OPERATION.
     */
    @Test(expected = BAD_OPERATION.class)
    public void unknownOperationGetsBadOperation()
    {
        ((org.omg.CORBA.portable.ObjectImpl) bind("IVCTM:base"))._request("noSuchOperation").invoke();
    }
}
