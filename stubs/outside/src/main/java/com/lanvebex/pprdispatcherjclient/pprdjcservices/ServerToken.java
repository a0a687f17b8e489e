// Stand-in for the maker's dispatcher server token (outside code that can't be had): the
// transaction master's server id, host and daemon port, and the OIds of the caller's vault
// session and CATlet context.
package com.lanvebex.pprdispatcherjclient.pprdjcservices;

public class ServerToken {
    private final String m_ServerId;
    private final String m_Host;
    private final int    m_Port;
    private final byte[] m_VaultSessionOId;
    private final byte[] m_CATCtxtOId;

    public ServerToken(String p_ServerId, String p_Host, int p_Port, byte[] p_VaultSessionOId, byte[] p_CATCtxtOId) {
        m_ServerId = p_ServerId;
        m_Host = p_Host;
        m_Port = p_Port;
        m_VaultSessionOId = p_VaultSessionOId;
        m_CATCtxtOId = p_CATCtxtOId;
    }

    public String getServerId()        { return m_ServerId; }
    public String getHost()            { return m_Host; }
    public int    getPort()            { return m_Port; }
    public byte[] getVaultSessionOId() { return m_VaultSessionOId; }
    public byte[] getCATCtxtOId()      { return m_CATCtxtOId; }
}
