/*
 * Walks a Vector of documents in order. The constructor keeps the vector itself, and hasNext reads
 * its size on every call, so documents added to it later are still returned. next hands back the
 * document at the cursor and advances it; past the end it throws ENOVIVaultError with
 * VAULT_E_INVALIDMETHODUSE.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import java.util.Vector;

/**
 * Read iterator over a Vector of VaultDocument objects, built by VaultSession.bindDocuments.
 */
public class VaultReadIterator implements ENOVIVaultReadIterator
{
  protected Vector _Documents = null;
  protected int    _Index     = 0;

  public VaultReadIterator(Vector p_Documents)
  {
    VaultTrace.beginMethod("VaultReadIterator::VaultReadIterator(Vector)");
    try {
      _Documents = p_Documents;
    }
    finally {
      VaultTrace.endMethod("VaultReadIterator::VaultReadIterator(Vector)");
    }
  }

  public boolean hasNext()
  {
    return _Index < _Documents.size();
  }

  public ENOVIVaultDocument next() throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultReadIterator::next()");
    try {
      if (!hasNext()) {
        VaultTrace.println("ERROR: VaultReadIterator::next: no more document: <VAULT_E_INVALIDMETHODUSE>!!!");
        throw new ENOVIVaultError("ERROR: VaultReadIterator::next: no more document: <VAULT_E_INVALIDMETHODUSE>!!!",
                                  ENOVIVaultError.VAULT_E_INVALIDMETHODUSE);
      }
      // The post-increment returns the current element before moving the cursor. With two
      // documents, the calls return index 0, then 1, and a third call fails the hasNext check.
      return (ENOVIVaultDocument)_Documents.elementAt(_Index++);
    }
    finally {
      VaultTrace.endMethod("VaultReadIterator::next()");
    }
  }
}
