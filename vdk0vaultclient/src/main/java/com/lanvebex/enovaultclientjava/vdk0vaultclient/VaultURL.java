package com.lanvebex.enovaultclientjava.vdk0vaultclient;

//----------------------------------------------------------------------------
// Purpose: Class providing services to manage Vault urls
//----------------------------------------------------------------------------
public class VaultURL
{
  public static final int UUID_LENGTH_DEF      = 1;
  public static final int RN_LENGTH_DEF        = 4;
  public static final int TYPE_LENGTH_DEF      = 1;
  public static final int HINT_LENGTH_DEF      = 4;
  public static final int DOC_TYPE_LENGTH_DEF  = 1;
  public static final int STGNAME_LENGTH_DEF   = 2;
  public static final int ADDINFO_LENGTH_DEF   = 4;
  public static final int TS_LENGTH_DEF        = 1;
  public static final int RN_REFERENCE         = 2;
  public static final int VERSIONLENGTH_LENGTH = 1;
  public static final int ENVLENGTH_LENGTH     = 1;
  public static final int DOCTYPELENGTH_LENGTH = 1;
  public static final int IDENTLENGTH_LENGTH   = 2;
  public static final int DOCIDLENGTH_LENGTH   = 2;

  public static final String svDocId   = new String("DocId");
  public static final byte[] bDocId    = VaultURL.svDocId.getBytes();
  public static final String svDocLink = new String("DocLink");
  public static final byte[] bDocLink  = VaultURL.svDocLink.getBytes();

  public String _Alias;
  public String _OIdHexa;
  public byte[] _OId;
  public byte[] _URL;

  public VaultURL()
  {
    VaultTrace.beginMethod("VaultURL::VaultURL()" );
    _Alias    = null;
    _OId      = null;
    _OIdHexa  = null;
    _URL      = null;
    VaultTrace.endMethod("VaultURL::VaultURL()" );
  }
  
  /**
   * The array itself is returned, so a caller that modifies it also changes this object's OId.
   */
  public byte[] getOId()
  {
    return _OId;
  }

  /* Initialize the Alias, the OId and the URL from an existing Vault URL */
  public void  fromURL( byte[] xURL )
         throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultURL::fromURL(byte[])" );
    // The fields are reset before parsing, so after an exception they stay null; only _URL is
    // kept. _URL holds the caller's array itself, so later changes to that array show here.
    _Alias          = null;  
    _OId            = null;  
    _OIdHexa        = null;  
    _URL            = xURL;
    try
    {
      int   lVaultURI_Position  = -1;
      String lVaultURI_StringUTF8 = null;
      //----------------------------------------------------------
      // Vault URL are now encoded in UTF-8 format
      //----------------------------------------------------------
      try
      {
        lVaultURI_StringUTF8   = new String( xURL, 0, xURL.length, "UTF8" );
        VaultTrace.println( "  INFO: Vault document URL: <" + lVaultURI_StringUTF8 + ">" );
      }
      catch( java.io.UnsupportedEncodingException xEx )
      { 
        System.err.println( "  ===========================================================" ); 
        System.err.println( "  ERROR: VaultURL.fromURL failed!" );
        System.err.println( "  ERROR: UnsupportedEncodingException: <" + xEx.getMessage() + ">" );
        System.err.println( "  -----------------------------------------------------------" );
        xEx.printStackTrace( System.err); 
        System.err.println( "  ===========================================================" );  
        throw new ENOVIVaultError( xEx.getMessage(), ENOVIVaultError.VAULT_E_ERROR );
      }  


      //----------------------------------------------------------
      // let's look for "vault://" within the provided URL"
      //----------------------------------------------------------
      lVaultURI_Position  = 0;
      lVaultURI_Position  = lVaultURI_StringUTF8.indexOf( "vault://" );
      // Found a new Vault Document URL
      if ( lVaultURI_Position >= 0 )
      {
         VaultTrace.println( "  New Vault URL." );
         lVaultURI_Position  += "vault://".length();
         int lEndAliasNamePos = lVaultURI_StringUTF8.indexOf( "/", lVaultURI_Position );
         _Alias    = lVaultURI_StringUTF8.substring( lVaultURI_Position,  lEndAliasNamePos );
         _OIdHexa  = lVaultURI_StringUTF8.substring( lEndAliasNamePos + 1 ); 
         // _OIdHexa keeps the text exactly as found after the "/", and _OId is that text converted
         // back to bytes.
         _OId      = VaultServices.stringToSeq( _OIdHexa );
         VaultTrace.println( "  Vault Alias Name  : <" + _Alias + ">" );
         VaultTrace.println( "  Vault Document OId: <" + _OIdHexa + ">" );
      }
      else
      {
         VaultTrace.println( "  Old Vault URL." );
         fromOldURL( xURL );   
      }
    }
    finally
    {
      VaultTrace.endMethod("VaultURL::fromURL(byte[])" );
    }
  }  
  
  
  //------------------------------------------------------------------------
  // Parse a Vault Document URL and trace its Alias Name and OId Sequence
  //-----------------------------------------------------------------------
  public static void  fromURL( byte[] xURL, String xAliasName, byte[] xOId,  String xOIdHexa )
         throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultURL::fromURL()" );
    try
    {
      String lVaultURI_StringUTF8 = null;
      //------------------------------------------------------------------------
      // Vault Document URL:
      //   vault://<Alias Nam>/<Hexa OId Sequence>
      // The URL is encoded in UTF8 in order to cope with localized characters
      //------------------------------------------------------------------------         
      try
      {
        lVaultURI_StringUTF8   = new String( xURL, 0, xURL.length, "UTF8" );
        VaultTrace.println( "  INFO: Vault document URL: <" + lVaultURI_StringUTF8 + ">" );
      }
      catch( java.io.UnsupportedEncodingException xEx )
      { 
        System.err.println( "  ===========================================================" ); 
        System.err.println( "  ERROR: VaultURL.fromURL failed!" );
        System.err.println( "  ERROR: UnsupportedEncodingException: <" + xEx.getMessage() + ">" );
        System.err.println( "  -----------------------------------------------------------" );
        xEx.printStackTrace( System.err); 
        System.err.println( "  ===========================================================" );  
        throw new ENOVIVaultError( xEx.getMessage(), ENOVIVaultError.VAULT_E_ERROR );
      }  


      //----------------------------------------------------------
      // let's look for "vault://" within the provided URL"
      //----------------------------------------------------------
      int lPosition1  = 0;
      lPosition1  = lVaultURI_StringUTF8.indexOf( "vault://" );
      // Not a new Vault Document URL
      if ( lPosition1 < 0 )
      {    
         ENOVIVaultError lEx = new ENOVIVaultError( "ERROR: Unsupported URL!!!", ENOVIVaultError.VAULT_E_ERROR );
         System.err.println( "  ===========================================================" ); 
         System.err.println( "  ERROR: VaultURL.fromURL failed!" );
         System.err.println( "  ERROR: <" + lEx.getMessage() + ">" );
         System.err.println( "  -----------------------------------------------------------" );
         lEx.printStackTrace( System.err); 
         System.err.println( "  ===========================================================" );  
        throw lEx;
      }
      
      int    lPosition2       = lPosition1 + "vault://".length();
      int    lPosition3       = lVaultURI_StringUTF8.indexOf( "/", lPosition2 );
      String lVault_AliasName = lVaultURI_StringUTF8.substring( lPosition2,    lPosition3 );
      String lVaultOIdHexa    = lVaultURI_StringUTF8.substring( lPosition3+1 ); 
      VaultTrace.println( "  Vault Alias Name  : <" + lVault_AliasName + ">" );
      VaultTrace.println( "  Vault Document OId: <" +  lVaultOIdHexa + ">" );
    }
    finally
    {
      VaultTrace.endMethod("VaultURL::fromURL()" );
    }
  }  
  
  
  //------------------------------------------------------------------------
  // Create a Vault Document URL from the input Alias Name and OId Sequence
  //-----------------------------------------------------------------------
  public static byte[] toURL( String xAlias, byte[] xOId )
         throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultURL::toURL(String, byte)" );
    String lOIdHexa = null;
    String lVaultURI = null;
    byte[] lNewURI  = null;
    try
    {
      //------------------------------------------------------------------------
      // Compute a Document URL for the imported Document:
      //   vault://<Alias Nam>/<Hexa OId Sequence>
      // Convert the string to UTF8 in order to cope with localized characters
      //------------------------------------------------------------------------
      lOIdHexa    = VaultServices.seqToString( xOId );
      VaultTrace.println( "  Vault Alias Name  : <" + xAlias + ">" );
      VaultTrace.println( "  Vault Document OId: <" +  lOIdHexa + ">" );
      // The alias is inserted verbatim, with no escaping. It must not contain "/", because fromURL
      // splits at the first "/".
      lVaultURI   = new String("vault://").concat(xAlias).concat("/").concat(lOIdHexa);
      VaultTrace.println( "  INFO: Vault document URL: <" + lVaultURI + ">" );
      try
      {
        // UTF-8 here matches the UTF-8 decoding in fromURL, so localized alias characters survive
        // the round trip.
        lNewURI = lVaultURI.getBytes( "UTF8" );
      }
      catch( java.io.UnsupportedEncodingException xEx)
      {
        System.err.println( "  ===========================================================" ); 
        System.err.println( "  ERROR: VaultURL.toURL failed!" );
        System.err.println( "  ERROR: UnsupportedEncodingException: <" + xEx.getMessage() + ">" );
        System.err.println( "  -----------------------------------------------------------" );
        xEx.printStackTrace( System.err); 
        System.err.println( "  ===========================================================" );  
        throw new ENOVIVaultError( xEx.getMessage(), ENOVIVaultError.VAULT_E_ERROR );
      }
    }
    finally
    {
      VaultTrace.endMethod("VaultURL::toURL(String, byte)" );
    }
    return lNewURI;
  }  

  //------------------------------------------------------------
  // Convert an Old URL 
  //------------------------------------------------------------
  public void fromOldURL( byte[] xOldURL ) 
         throws ENOVIVaultError
  {
    VaultTrace.beginMethod("VaultURL::fromOldURL(byte[])" );
    try
    {
      ByteHolder lOId        = new ByteHolder();
      ByteHolder lOCD_Folder = new ByteHolder();
      ByteHolder lOCDExtern  = new ByteHolder();
      ByteHolder lRN         = new ByteHolder();
      
      // Split the Old document URL into its several components
      CATSplitName_B(xOldURL, lOId, lOCD_Folder, lRN, lOCDExtern  );
      
      // Read the RN
      String lRN_String = new String( lRN.value );
      
      ByteHolder lComplementaryInfos = new ByteHolder();
      ByteHolder lDocEnvironment  = new ByteHolder();
      ByteHolder lDocType         = new ByteHolder();
      ByteHolder lStorageName     = new ByteHolder();
      ByteHolder lAddInfo         = new ByteHolder();

      // Get the Document elements, like StorageName
      CATSplitNewHint_B( lOCDExtern.value, lDocEnvironment, lDocType, lStorageName, lComplementaryInfos, lAddInfo );
      
      String lStorageName_String        = new String( lStorageName.value );
      String lDocType_String            = new String( lDocType.value );
      String lDocEnvironment_String     = new String( lDocEnvironment.value );
      String lComplementaryInfos_String = new String( lComplementaryInfos.value );
      
      VaultTrace.println( "CATSplitNewHint_B result:");
      VaultTrace.println( " DocEnvironment    : <" + lDocEnvironment_String     + ">" );
      VaultTrace.println( " doctype           : <" + lDocType_String            + ">" );
      VaultTrace.println( " StorageName       : <" + lStorageName_String        + ">" );
      VaultTrace.println( " complementaryInfos: <" + lComplementaryInfos_String + ">" );
      
      // _OId takes the holder's array itself, and _OIdHexa is its text form for tracing and for
      // toURL.
      _OId      = lOId.value;
      _OIdHexa  = VaultServices.seqToString( _OId );
      // Retrieve the Alias Name from the old format
      _Alias        = lStorageName_String;
    }
    finally
    {
      VaultTrace.endMethod("VaultURL::fromOldURL(byte[])" );
    }
  }
  
  
  //--------------------------------------------------
  // Utility Method
  //--------------------------------------------------
  public static short  LocalFormatShort(byte[] value, int pos, int iLong)
         throws ENOVIVaultError
  {
    short decodage = 0;
    // The test is written as pos > length - iLong rather than pos + iLong > length, so a large pos
    // cannot overflow int and slip past it.
    if ( pos < 0 || iLong < 0 || pos > value.length - iLong )
    {
      throw new ENOVIVaultError( "ERROR: invalid position for short conversion " + pos, ENOVIVaultError.VAULT_E_ERROR );
    }
    if(iLong == 2) 
    {
	      // Little-endian: the low byte is at pos and the high byte at pos+1. For example {0x05,
	      // 0x01} gives 1*256 + 5 = 261. Each byte is read unsigned, so {0xC8, 0x00} gives 200.
	      decodage = (short)(
              (value[pos+1] & 0xFF)*256  +
              (value[pos] & 0xFF)
             );
	      return decodage;
    }
    else 
    {
    	// Only the 2-byte form is decoded. Any other width throws, even when the range is valid.
    	throw new ENOVIVaultError( "ERROR: invalid iLong for short conversion" + iLong, ENOVIVaultError.VAULT_E_ERROR );
    }
  }
  
  //--------------------------------------------------
  // Utility Method
  //--------------------------------------------------
  public static synchronized long LocalFormatLong( byte[] value, int pos, int iLong )
         throws ENOVIVaultError
  {
   long decodage = 0;
    if ( pos < 0 || iLong < 0 || pos > value.length - iLong )
    {
      throw new ENOVIVaultError( "ERROR: invalid position for long conversion " + pos, ENOVIVaultError.VAULT_E_ERROR );
    }
    // Only the 4-byte form is decoded. Any other width throws, even when the range is valid.
    if(iLong == 4)
    {
	      decodage = (
		      (long)(value[pos+3] & 0xFF) * 16777216  +
		      (long)(value[pos+2] & 0xFF) * 65536   +
		      (long)(value[pos+1] & 0xFF) * 256    +
		      (long)(value[pos] & 0xFF)
	      );
	    return decodage;
    }
    else
    {
    	throw new ENOVIVaultError( "ERROR: invalid iLong for long conversion " + iLong, ENOVIVaultError.VAULT_E_ERROR );
    }
  }
  
  //--------------------------------------------------
  // Copy ilength bytes of inString, starting at offset, into xOut
  //--------------------------------------------------    
  public static synchronized boolean OctetSeq_initialize( ByteHolder xOut, int ilength, byte[] inString, int offset)
  {
    // Bad ranges leave xOut holding an empty array and return false, never throwing. The range
    // test is written so that offset + ilength cannot overflow.
    if ( ilength < 0 || offset < 0 || offset > inString.length - ilength )
    {
      xOut.value = new byte[0];
      return false;
    }
    // The bytes are copied into a new array, so the result never shares storage with inString.
    xOut.value    = new byte[ilength];
    for ( int iLC = 0; (iLC < ilength); iLC++ )
    {
      xOut.value[iLC] = inString[offset+iLC];
    } 
    
    return true;
  }

  /** <b>Description</b>:
  **		Split a name into its different fields<br><br>
  **		<b>Arg</b><br>
  **		name:            Bytes Sequence containing the name
  **             xOut_OId                   resulting OId in the name <br>
  **             xOut_OCD_Folder    resulting OCD or Folder name <br>
  **             xOut_RN                    resulting RN <br>
  **             xOut_Extern         resulting External part <br>
  **<br><br>
  */
  public static synchronized boolean CATSplitName_B(   byte[]       name,  
                                         ByteHolder xOut_OId, 
                                         ByteHolder xOut_OCD_Folder, 
                                         ByteHolder xOut_RN, 
                                         ByteHolder xOut_Extern )
         throws ENOVIVaultError
  {
    // Layout: 1-byte OId length then OId, 4-byte length then class name, 1-byte RN length then RN,
    // 4-byte length then external part. Each field after the OId is optional. The result is true
    // only when the last field read ends exactly at the end of name.
    long lLength = name.length;
    
    // A one-byte or empty name is rejected even though {0} would be a valid empty OId.
    if( lLength < 2 ) 
    {
      return false;
    }
    
    // namePosition is the position just after the last decoded field
    int         iLong               = 0;
    
    int         namePosition  = 0;
    byte        nameChar              = name[namePosition];
    
    //----------------------------------------------------------------
    // OId
    //----------------------------------------------------------------
    iLong            = nameChar;
    namePosition  += 1 + iLong;
    // A length byte of 0x80 or more is negative and fails here. For example, {2,'a','b'} gives OId
    // "ab" with position 3 = length, and the split succeeds.
    if ( iLong < 0 || namePosition > lLength )
    {
       return false;
    }
    // Get the Binary OId
    OctetSeq_initialize( xOut_OId, iLong, name, 1 );

    // 1 + iLong equals namePosition here, so this asks whether any bytes follow the OId.
    if ( lLength > (1+iLong))
    {
      //----------------------------------------------------------------
      // Class name
      //----------------------------------------------------------------
      iLong            = (int)LocalFormatLong( name, namePosition, 4 );
      namePosition += 4 + iLong;
      if ( iLong < 0 || namePosition > lLength )
      {
          return false;
      }
      // Get the Class name
      OctetSeq_initialize( xOut_OCD_Folder, iLong, name, namePosition - iLong );
      if ( lLength > namePosition )
      {
        //----------------------------------------------------------------
        // RN
        //----------------------------------------------------------------
        nameChar         = name[namePosition];
        iLong            = nameChar;
        namePosition += 1 + iLong;
        if ( iLong < 0 || lLength < namePosition )
        {
          return( false );
        }
        // Get the RN name
        OctetSeq_initialize( xOut_RN, iLong, name, namePosition - iLong  );
        if ( lLength > namePosition )
        {
          //----------------------------------------------------------------
          // Ext
          //----------------------------------------------------------------
          iLong            = (int)LocalFormatLong( name, namePosition, 4 );
          namePosition += 4 + iLong;
          if ( iLong < 0 || lLength < namePosition )
          {
            return false;
          }
          // Get the External part
          OctetSeq_initialize( xOut_Extern, iLong, name, namePosition - iLong );
          //----------------------------------------------------------------
          // End of decoding
          //         We should be at the very end
          //----------------------------------------------------------------
          if ( lLength == namePosition )
          {
            return true;
          }
          return false;
        }
        else  // end of OCDExtern
        {
	         	if ( lLength == namePosition )
            {
              return true;
            }
	         	return false;
        }
      }
      else	// end of RN
      {
	        if ( lLength == namePosition )
          {
             return true;
          }
	        return false;
      }
    }
    else	// end of class_OCD_Folders_Len
    {
      if ( lLength == namePosition )
      {
         return true;
      }
      return false;
    }
  }
  
  //------------------------------------------------------------
  // Split a hint into DocEnvironment (8-bit length), DocType (16-bit
  // length), StorageName (32-bit length) and AddInfo (8-bit length)
  //------------------------------------------------------------
  public static synchronized boolean CATSplitHint_B( byte[] xHint, 
                                                     ByteHolder xOut_DocEnvironment, 
                                                     ByteHolder xOut_DocType, 
                                                     ByteHolder xOut_StorageName, 
                                                     ByteHolder xOut_AddInfo )
         throws ENOVIVaultError
  
  {
    // Let's compute the limit after which we won't be able to
    //        read the stream
    int lLength           = xHint.length;
    // An empty hint is valid and returns true with every holder left untouched. A one-byte hint
    // returns false.
    if ( lLength < 2 )
    {
    	if ( lLength != 0 )
      {
        return false;
      }
      return true;
    }

    int iLong               = 0;
	  int Hint_Position       = 0;  

    //-----------------------------------------------------------------------
    // Extract the DocEnvironment, which is an 8-bit long string
    // stored with its length.
    //-----------------------------------------------------------------------
  	byte docEnvironmentLength  = xHint[Hint_Position];
  	iLong            = docEnvironmentLength;
	  if ( iLong < 0 || Hint_Position + iLong + 1 > lLength )
    {
   		return false;
    }
    // Get the DocEnvironment
    OctetSeq_initialize( xOut_DocEnvironment, iLong, xHint, Hint_Position + 1 );
    // And increment the Hint_Position
   	Hint_Position += 1 + iLong;
    // 1 + iLong equals Hint_Position here, so this tests whether anything follows the
    // DocEnvironment.
    if ( lLength > ( 1 + iLong) )
    {
      //-----------------------------------------------------------------------
      // Extract the DocType, which is an 16-bit long string
      // stored with its length.
      //-----------------------------------------------------------------------
      iLong            = LocalFormatShort( xHint, Hint_Position, 2 );
      Hint_Position += 2;
      if ( iLong < 0 || Hint_Position + iLong > lLength )
      {
        return false;
      }
      // Get the DocType
      OctetSeq_initialize( xOut_DocType, iLong, xHint, Hint_Position );
      // And increment the Hint_Position
      Hint_Position += iLong;
      // 1 + docEnvironmentLength + 2 + iLong equals Hint_Position here. For example, {1,'x',2,0,'a','b'}
      // ends with Hint_Position 6 = length, so this is false and the split returns true at the
      // else branch.
      if ( lLength > ( 1 + docEnvironmentLength + 2 + iLong) )
      {
        //-----------------------------------------------------------------------
        // Extract the StorageName, which is an 32-bit long string
        // stored with its length.
        //-----------------------------------------------------------------------
        iLong        = (int)LocalFormatLong( xHint, Hint_Position, 4 );
        Hint_Position += 4;
        if ( iLong < 0 || Hint_Position + iLong > lLength )
        {
          return false;
        }
        // Get the StorageName
        OctetSeq_initialize( xOut_StorageName, iLong, xHint, Hint_Position );
        // And increment the Hint_Position
        Hint_Position   += iLong;
        if ( lLength > Hint_Position )
        {
          //-----------------------------------------------------------------------
          // Extract the AddInfo, which is an 8-bit long string
          // stored with its length.
          //-----------------------------------------------------------------------
          byte nbAddInfo = xHint[Hint_Position];
          iLong          = nbAddInfo;
          Hint_Position += 1;
          if ( iLong < 0 || Hint_Position + iLong  > lLength )
          {
            return false;
          }
          // Get the AddInfo
          OctetSeq_initialize( xOut_AddInfo, iLong, xHint, Hint_Position );
          // Trailing bytes after AddInfo make the split fail, although all four holders are
          // already filled.
          if ( lLength == ( Hint_Position + iLong ) )
          {
            return true;
          }
          return false;
        }	
        else
        {
          if ( lLength == Hint_Position )
          {
             return true;
          }
          return false;
        }
	   }
     else
     {
   		if ( lLength == 1 + docEnvironmentLength + 2 + iLong )
     	  return true;
   		return false;
     }
   }
   else
   {
		if ( lLength == 1 + docEnvironmentLength )
    {
      return true;
    }
		return false;
   }
  }
  
  public static synchronized boolean CATIsDocLink( byte[] xSequence )
  		   throws ENOVIVaultError
  {
     boolean lIsDocLink = true;

     // The length test runs first, so the default-charset decode is only done for sequences with
     // exactly as many bytes as "DocLink".
     if ( xSequence.length != bDocLink.length )
     {
       lIsDocLink = false;
     }
     else if ( new String( xSequence, 0, xSequence.length).compareTo( svDocLink ) != 0 )
     {
       lIsDocLink = false;
     }
     return lIsDocLink;
	}

  public static boolean CATIsDocId( byte[] xSequence )
         throws ENOVIVaultError
  {
     boolean lIsDocId = true;
     // The match is exact: "DocId" followed by any extra byte is not a DocId.
     if ( xSequence.length != bDocId.length )
     {
        lIsDocId = false;
     }
     else if (new String( xSequence, 0, xSequence.length).compareTo( svDocId ) != 0)
     {
        lIsDocId = false;
     }
     return lIsDocId;
  }
  
  //------------------------------------------------------------
  // Split a DocId Component:<br>
  // Type (1 byte), Hint (8-bit length), StorageName (8-bit length),
  // DocType (16-bit length).
  //------------------------------------------------------------
  public static synchronized boolean CATSplitDocIdSequence( byte[]     xorigin, 
                                              ByteHolder xOut_Type, 
                                              ByteHolder xOut_Hint, 
                                              ByteHolder xOut_StgName, 
                                              ByteHolder xOut_DocType)
         throws ENOVIVaultError
  {
      boolean lRetVal   = false;
      // Let's compute the limit after which we won't be able to
      //        read the stream
      long maxLong      = xorigin.length;
      // Five bytes is the smallest complete sequence: 1 type byte, a 1-byte hint length, a 1-byte
      // StgName length and a 2-byte DocType length, with all three strings empty.
      if (maxLong < 5)
      {
         return lRetVal;
      }

      // The type field is TYPE_LENGTH_DEF bytes wide and is stored with no length prefix.
      int iLong         = TYPE_LENGTH_DEF; 
      int dataPosition  = 0;

	  //------------------------------------------------------------
      // Extract Type.
      //------------------------------------------------------------
      if (dataPosition + iLong > maxLong)
      {
    	  return lRetVal;
      }
      // Get the Type
      OctetSeq_initialize( xOut_Type, iLong, xorigin, dataPosition );

      dataPosition += iLong;
      // iLong is 1 here, so this is always true once the 5-byte minimum has passed.
      if ( maxLong > iLong )
      {
	      //------------------------------------------------------------
	      // Extract Vault Alias Name as Hint.
	      // stored with its length.
	      //------------------------------------------------------------
	      byte hintLength = xorigin[dataPosition];
	      // Holders already filled stay filled when a later field fails. A false result can leave
	      // Type, Hint and StgName set.
	      if (hintLength < 0 || dataPosition + 1 + hintLength > maxLong)
	      { 
	    	  return false;
	      }
          // Get the Hint
          OctetSeq_initialize( xOut_Hint, hintLength, xorigin, dataPosition + 1 );

	      dataPosition += 1 + hintLength;
	      if ( maxLong > iLong + 1 + hintLength )
          {
		      //------------------------------------------------------------
		      // Extract Vault StorageName aka Archive Name.
		      // stored with its length.
		      //------------------------------------------------------------
		      byte stgNameLength = xorigin[dataPosition];
		      if ( stgNameLength < 0 || dataPosition + 1 + stgNameLength > maxLong)
		      { 
		    	  return false;
		      }
              // Get the StorageName
              OctetSeq_initialize( xOut_StgName, stgNameLength, xorigin, dataPosition + 1 );

		      dataPosition += 1 + stgNameLength;
		      if ( maxLong > iLong + 1 + hintLength + 1 + stgNameLength )
		      {
		          //------------------------------------------------------------
		          // Extract Vault DocId as DocType.
		          // stored with its length.
		    	  //------------------------------------------------------------
		          short docTypeLength = LocalFormatShort( xorigin, dataPosition, 2 );

		          if ( docTypeLength < 0 || dataPosition + 2 + docTypeLength > maxLong)
		          { 
		        	  return false;
		          }
          		  // Get the DocType
         		  OctetSeq_initialize( xOut_DocType, docTypeLength, xorigin, dataPosition + 2 );
	            // True only when the DocType ends exactly at the end of xorigin. Any extra byte,
	            // or a sequence that stops before DocType, returns false.
	            if ( maxLong == iLong + 1 + hintLength + 1 + stgNameLength + 2 + docTypeLength )
	            {
	                return true;
	            }
		      }
	   }
      }

      return lRetVal;
  }

  //------------------------------------------------------------
  // Split a DocLinkId Component:<br>
  // "SPACE ADD STRING"
  //------------------------------------------------------------
  public static synchronized boolean CATSplitDocLinkSequence( byte[] xorigin, 
                                                              ByteHolder xOut_ADD, 
                                                              ByteHolder xOut_STRING) 
         throws ENOVIVaultError
  {
    boolean lRetVal       = false;
    
    int   iLong           = 0; 
    int   dataPosition    = 0;

    // Let's compute the limit after which we won't be able to
    //        read the stream
    int maxLong       = xorigin.length;
    if (maxLong <= 1)
    {
       return false;
    }
    // Only type byte 1 is decoded. Any other type returns false and leaves both holders untouched.
    switch (xorigin[dataPosition])
    {
      case 1: // DocLink type
        //------------------------------------------------------------
        // Extract ADD stored as short.
        //------------------------------------------------------------
        if ( maxLong < dataPosition + 3 )
        {
          return false;
        }
        // The ADD length is the 2-byte little-endian value just after the type byte. The maxLong
        // test above makes sure both length bytes exist.
        iLong = LocalFormatShort( xorigin, dataPosition+1, 2 );
        dataPosition += 3;
        if ( iLong < 0 || dataPosition + iLong > maxLong )
        {
          return false;
        }
        OctetSeq_initialize( xOut_ADD, iLong, xorigin, dataPosition );
        dataPosition += iLong;

        //------------------------------------------------------------
        // Extract TICKET stored as short.
        //------------------------------------------------------------
        if ( maxLong < dataPosition + 2 )
        {
          return false;
        }
        iLong = LocalFormatShort( xorigin, dataPosition, 2 );
        dataPosition += 2;
        if ( iLong < 0 || dataPosition + iLong > maxLong )
        {
          return false;
        }
        // Bytes after the STRING field are not checked. The split still returns true when extra
        // bytes follow.
        OctetSeq_initialize( xOut_STRING, iLong, xorigin, dataPosition );

        lRetVal = true;
        break;
      default:
        break;
    }
    return lRetVal;
  }
  
  //------------------------------------------------------------
  // Split New Hint:<br>
  // split the hint, then decode the DocLink or DocId sequence it
  // contains; any other hint is handled as a "File" hint.
  //------------------------------------------------------------
  public static synchronized boolean CATSplitNewHint_B( byte[] xHint, 
               ByteHolder xOut_DocType, 
               ByteHolder xOut_ADD, 
             ByteHolder xOut_TICKET, 
             ByteHolder xOut_DocEnvironment, 
             ByteHolder xOut_AddInfo)
         throws ENOVIVaultError
  
  {
    boolean lResult = false;
    ByteHolder lOut_Enterprise  = new ByteHolder();
    ByteHolder lOut_Type        = new ByteHolder();  

    // The hint's first field goes to lOut_Enterprise and its second to lOut_Type. Its StorageName
    // field lands in xOut_DocEnvironment and its AddInfo in xOut_AddInfo. If this split fails, the
    // DocLink, DocId and File branches are all skipped and false is returned.
    lResult = CATSplitHint_B( xHint, lOut_Enterprise, lOut_Type, xOut_DocEnvironment, xOut_AddInfo );
    String lEnterprise = new String( lOut_Enterprise.value);
    String lType       = new String( lOut_Type.value );    
    String lStgName    = new String( xOut_DocEnvironment.value );    
    
    if ( lResult )
    {
      // For a DocLink hint the second field is a DocLink sequence, and that sequence's STRING part
      // is itself a DocId sequence. The DocId Hint, StgName and DocType then fill xOut_DocType,
      // xOut_ADD and xOut_TICKET in that order.
      if ( true == CATIsDocLink( lOut_Enterprise.value ) )
      {
        ByteHolder lOut_Suffix_Format       = new ByteHolder();
        ByteHolder lOut_KbaseId_TICKET       = new ByteHolder();
        lResult = CATSplitDocLinkSequence( lOut_Type.value, lOut_Suffix_Format, lOut_KbaseId_TICKET );
        if ( true == lResult )
        {
          ByteHolder lOut_Suffix_Type      = new ByteHolder();
          lResult = CATSplitDocIdSequence( lOut_KbaseId_TICKET.value, lOut_Suffix_Type, xOut_DocType, xOut_ADD, xOut_TICKET );
        }
      }
      else
      {
        if ( true == CATIsDocId( lOut_Enterprise.value ) )
        {
          ByteHolder lOut_Suffix_Type = new ByteHolder();
          lResult = CATSplitDocIdSequence( lOut_Type.value, lOut_Suffix_Type, xOut_DocType, xOut_ADD, xOut_TICKET );
        }
        else // FILE type
        {
          // A hint whose first field is neither "DocLink" nor "DocId" is reported as type "File".
          // The first and second hint fields are copied unchanged into xOut_ADD and xOut_TICKET.
          byte[] lFile = new String( "File" ).getBytes();
          OctetSeq_initialize( xOut_DocType, lFile.length, lFile, 0 );
          OctetSeq_initialize( xOut_ADD, lOut_Enterprise.value.length, lOut_Enterprise.value, 0 );
          OctetSeq_initialize( xOut_TICKET, lOut_Type.value.length, lOut_Type.value, 0 );
          lResult = true;
        }
      }
    }
    return lResult;
  }
}
