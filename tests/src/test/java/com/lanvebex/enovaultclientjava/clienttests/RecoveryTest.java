package com.lanvebex.enovaultclientjava.clienttests;

import static com.lanvebex.enovaultclientjava.clienttests.StandIn.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import IE.Iona.OrbixWeb._CORBA;

import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory;
import com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.ServerRequest;

/**
 * A user session whose vault server (and transaction master) went away between two of its calls:
 * the stand-in stopped, then started again on the same port and store.
 */
public class RecoveryTest
{
  private static final String ALIAS = "VAULT1";

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    StandIn.start();
  }

  /**
   * Commits a document, restarts the stand-in, and reads the document again. The call that meets
   * the restart restores the connections; the user session had ended with the stand-in and is made
   * again, which that call reports as VAULT_E_SERVER_COMM_FAILURE instead of retrying.
   */
  private static ENOVIVaultDocument readsItsDocumentAfterARestart(ENOVIVaultUserSession p_UserSession) throws Exception
  {
    ENOVIVaultDocument l_Doc = p_UserSession.createDocument("kept", "a document", "text/plain", "doc.txt", "/tmp", "host");
    p_UserSession.commit();
    StandIn.restart();
    assertEquals(ENOVIVaultError.VAULT_E_SERVER_COMM_FAILURE, errorCode(l_Doc::getName));
    assertEquals("kept", l_Doc.getName());
    return l_Doc;
  }

  @Test
  public void masterUserSessionGoesOnAndASecondFailureEndsTheRetry() throws Exception
  {
    ENOVIVaultSession l_Session = StandIn.master();
    ENOVIVaultUserSession l_UserSession = l_Session.getUserSession(ALIAS);
    ENOVIVaultDocument l_Doc = readsItsDocumentAfterARestart(l_UserSession);

    try
    {
      // The stand-in stays away: the restore fails, the one retry meets COMM_FAILURE again, and the
      // send gives null, which getCurrentTimestamp hands on.
      StandIn.server().stop();
      assertNull(l_UserSession.getCurrentTimestamp());

      // A server that answers every request with a system exception: the retry fails with it.
      _CORBA.Orbix.listen(StandIn.HOST, StandIn.port());
      _CORBA.Orbix.connect(new DynamicImplementation()
      {
        public String[] _ids()
        {
          return new String[] {"IDL:IVSCommunication:1.0"};
        }

        public void invoke(ServerRequest p_Request)
        {
          throw new NO_RESOURCES("refused");
        }
      }, "0:VaultServer1");
      assertEquals(ENOVIVaultError.VAULT_E_ERROR, errorCode(l_UserSession::getCurrentTimestamp));
    }
    finally
    {
      StandIn.restart();
    }
    // Each failed retry left the way open to the next restore.
    assertEquals(ENOVIVaultError.VAULT_E_SERVER_COMM_FAILURE, errorCode(l_Doc::getName));
    assertEquals("kept", l_Doc.getName());
    ENOVIVaultSessionFactory.endVaultSession(l_Session);
  }

  @Test
  public void clientUserSessionGoesOnThroughTheTransactionMaster() throws Exception
  {
    ENOVIVaultSession l_Session = ENOVIVaultSessionFactory.getVaultSession("client " + UUID.randomUUID(), StandIn.TM, StandIn.HOST, StandIn.port(), false);
    readsItsDocumentAfterARestart(l_Session.getUserSession(ALIAS));
    ENOVIVaultSessionFactory.endVaultSession(l_Session);
  }
}
