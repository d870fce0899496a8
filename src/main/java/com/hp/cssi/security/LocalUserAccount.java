/*
 * Holds one local account as a full name of the form name@realm, together with a password and a
 * description, and rejects malformed names at construction. export writes these to an XNode either
 * with a clear password or with an encrypted epass that binds the account name to the password.
 * The XNode constructor reverses either form.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
  * Local user object.  Manages non-credential related
    * account information.
  * <p>
  */
public class LocalUserAccount implements Exportable, Serializable
{
  private String _account = null;
  private String _password = null;
  private String _desc = null;


  //--------------------------------------------
  // Constructors and supporting methods
  //--------------------------------------------

  public LocalUserAccount(String account, String password) throws SecurityException
  {
    this(account, password, "");
  }

  public LocalUserAccount(String account, String password, String desc) throws SecurityException
  {
    if(! verifyAccountName(account))
      throw new SecurityException("bad account name");

    _account = account;
    _password = password;
    _desc = desc;
  }


  /**
   * If epass is present it is decrypted and must read "account+password", with the account
   * matching the node's account attribute ignoring case. For example, "bob@host+secret" gives
   * "secret". A decryption failure or a mismatch throws. Without epass, the clear password
   * attribute is used.
   */
  public LocalUserAccount(XNode xnode, EncryptionProvider crypto, EncryptionKey key) throws SecurityException
  {
    String account = xnode.getAttrib("account");

    if(! verifyAccountName(account))
      throw new SecurityException("bad account name");

    String desc = xnode.getAttrib("desc");

    String password = null;
    String epass = xnode.getAttrib("epass");

    if(epass.length() != 0)
    {
      try
      {
        String ptp = crypto.decrypt(key, epass);
        // Splits at the first '+', so the password may itself contain '+'. index > 0 rejects text
        // with an empty account part.
        int index = ptp.indexOf('+');
        if(index > 0)
        {
          String acct = ptp.substring(0, index);
          String pass = ptp.substring(index + 1, ptp.length());

          if(acct.compareToIgnoreCase(account) == 0)
            password = pass;
        }
      }
      catch(EncryptionException ex) {}

      if(password == null)
        throw new SecurityException("bad encrypted password");
    }
    else
      password = xnode.getAttrib("password");

    _account = account;
    _password = password;
    _desc = desc;
  }

  static boolean verifyAccountName(String account)
  {
    int first = account.indexOf("@");
    int last = account.lastIndexOf("@");

    if(first == -1 || first == 0 || last == (account.length() - 1) || first != last)
      return false;

    return true;
  }


  public String account()
  {
    // Returns the part before '@'; verifyAccountName guarantees that there is one and that it is
    // non-empty, and realm() relies on the same guarantee for the part after it.
    StringTokenizer st = new StringTokenizer(_account, "@");
    return st.nextToken();
  }

  public String realm()
  {
    StringTokenizer st = new StringTokenizer(_account, "@");
    st.nextToken();
    return st.nextToken();
  }

  public String fullName()
  { return _account; }


  public String password()
  { return _password; }

  public void setPassword(String password)
  { _password = password; }


  public String desc()
  { return _desc; }

  public void setDesc(String desc)
  { _desc = desc; }


  //--------------------------------------------
  // Exportable interface
  //--------------------------------------------

  public XNode export()
  {
    XNode root = new XNode("localuser");

    root.addAttrib("account", _account);
    root.addAttrib("password", _password);
    root.addAttrib("desc", _desc);

    return root;
  }

  public XNode export(EncryptionProvider crypto, EncryptionKey key)
  {
    XNode root = new XNode("localuser");

    // Ensure that the account name wasn't swapped prior to encrypting
    root.addAttrib("account", _account);
    root.addAttrib("desc", _desc);

    try
    {
      // Encrypting the account together with the password lets the XNode constructor reject an
      // epass that has been copied onto another account's node.
      String epass = crypto.encrypt(key, _account + "+" + _password);
      root.addAttrib("epass", epass);
    }
    catch(EncryptionException ex)
    {
      // Turns the checked encryption failure into an unchecked one, so export produces no node at
      // all rather than one without a password.
      throw new RuntimeException("encryption failure");
    }

    return root;
  }


  //------------------------------------------------------------
  // equality
  //------------------------------------------------------------

  public boolean equals(LocalUserAccount that)
  {
    // Compares all three fields case-sensitively, which is stricter than the case-insensitive
    // account match used when decrypting epass.
    if(_account.compareTo(that._account) != 0)  return false;
    if(_password.compareTo(that._password) != 0)  return false;
    if(_desc.compareTo(that._desc) != 0)  return false;

    return true;
  }

}
