package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;
import com.hp.cssi.xmlp.Xmlp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An AccessToken carries user account and group information.
 *
 */
public class AccessToken
   implements Exportable, SecurityConstants, Serializable
{

   /**
    * Construct an access token from just a user account.
    * The list of groups in this access token is populated with just
    * the LocalSecurityAccounts.BUILTIN_EVERYONE_GRP account.
    *
    * @param userAccount
    **/
   public AccessToken(String userAccount)
   {
      _userAccount = userAccount;
      // The everyone group is always the first group, ahead of any caller-supplied group.
      _groups.add(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP.fullName());
   }


   /**
    * Construct an access token from a user account and a single group.
    * The list of groups in this access token is populated with just
    * the specified group, as well as the LocalSecurityAccounts.BUILTIN_EVERYONE_GRP
    * account.
    *
    * @param userAccount
    * @param group
    **/
   public AccessToken(String userAccount, String group)
   {
      _userAccount = userAccount;
      _groups.add(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP.fullName());
      // The group is appended as given. Nulls and repeats of the everyone group are kept.
      _groups.add(group);
   }


   /**
    * Construct an access token from a user account and a list of groups.
    * The list of groups in this access token is populated with just
    * the specified groups, as well as the LocalSecurityAccounts.BUILTIN_EVERYONE_GRP
    * account.
    *
    * @param userAccount
    * @param groups
    **/
   public AccessToken(String userAccount, String[] groups)
   {
      _userAccount = userAccount;
      _groups.add(LocalSecurityAccounts.BUILTIN_EVERYONE_GRP.fullName());
      // A null array throws NullPointerException. Groups keep their array order after the everyone
      // group, which is not added twice when the array holds it too (an exported token does).
      for(int i=0; i<groups.length; i++)
      {
	 if(!LocalSecurityAccounts.BUILTIN_EVERYONE_GRP.fullName().equals(groups[i]))
	    _groups.add(groups[i]);
      }
   }


   /**
    * Returns the user account associated with this Access Token.
    *
    * @return userAccount
    **/
   public String account()
   {
      return _userAccount;
   }


   /**
    * Returns the group list associated with this Access Token.
    *
    * @return String[]
    **/
   public String[] groups()
   {
      // Returns a new array; changing it does not alter the token.
      return (String[])_groups.toArray(new String[0]);
   }


   /**
    * Produce an XNode tree that represents the Access Token.
    * This can be used later to import the access token.
    *
    * @return XNode
    **/
   public XNode export()
   {
      XNode root = new XNode(XML_ELEMENT_NAME);
      root.addAttrib(XML_ACCOUNT_ATTRIB, account());
      XNode g = root.createChild(XML_GROUPS_ELEMENT_NAME);
      Iterator it = _groups.iterator();
      while(it.hasNext())
      {
	 String grp = (String)it.next();
	 XNode c = g.createChild(XML_GROUP_ELEMENT_NAME);
	 c.addAttrib(XML_GROUP_NAME_ATTRIB, grp);
      }

      return root;
   }


   /**
    * Import an access token from an XNode that contains
    * Access Token element.
    *
    * @param XNode
    * @return AccessToken, or null if the import fails.
    **/
   public static AccessToken extractToken(XNode parent)
   {
      // Looks for the token element under the supplied parent, so the caller passes the node that
      // contains it, not the token element itself.
      XNode root = parent.findElement(XML_ELEMENT_NAME);
      if(root == null)
      {
	 return null;
      }

      String account = root.getAttrib(XML_ACCOUNT_ATTRIB);
      // An empty account means no token, reported as null rather than an exception.
      if(account.length() == 0)
      {
	 return null;
      }

      XNode groups = root.findElement(XML_GROUPS_ELEMENT_NAME);
      if(groups == null)
      {
	 return null;
      }

      // Each group element contributes its name attribute, in document order.
      String[] cg = XNode.extractElementNameAtts(groups, XML_GROUP_ELEMENT_NAME, XML_GROUP_NAME_ATTRIB);

      return new AccessToken(account, cg);
   }


   /**
    * Encrypts the access token
    *
    * @param provider encryption provider
    * @param key encryption key
    * @return ciphertext containing encrypted access token
    **/
   public String encrypt(EncryptionProvider provider, EncryptionKey key)
      throws EncryptionException
   {
      XNode node = export();

      // The wrapper makes the token element a child of the parsed root. decrypt() relies on this
      // when it calls extractToken on that root.
      XNode root = new XNode(XML_ROOT_ELEMENT_NAME);
      root.addChild(node);
      String xml = root.render(0);

      return provider.encrypt(key, xml);
   }


   /**
    * Decrypts the access token
    *
    * @param provider encryption provider
    * @param key encryption key
    * @param cipherText encrypted access token
    * @return AccessToken
    **/
   public static AccessToken decrypt(EncryptionProvider provider, EncryptionKey key, String cipherText)
      throws EncryptionException
   {
      // Decryption failures surface as EncryptionException. A decrypted text without the token
      // structure yields null, not an exception.
      String xml = provider.decrypt(key, cipherText);
      Xmlp xmlp = new Xmlp();
      xmlp.parse(xml);
      XNode root = xmlp.getRoot();
      return extractToken(root);
   }


   // Instance variables...

   /**
    * account
    *
    * @(#) User account.
    **/
   private String _userAccount;


   /**
    * groups
    *
    * @(#) Groups associated with the user.
    **/
   private List _groups = new ArrayList(5);


   // Constants...

   /**
    * ELEMENT_NAME
    *
    * Name of top-level element in XML.
    **/
   private static final String XML_ELEMENT_NAME = "accesstoken";

   /**
    * XML_ROOT_ELEMENT_NAME
    **/
   private static final String XML_ROOT_ELEMENT_NAME  = "accesstokenwrapper";

   /**
    * XML_ACCOUNT_ATTRIB
    *
    * @(#) Name of "account" attribute in XML
    **/
   private static final String XML_ACCOUNT_ATTRIB  = "account";

   /**
    * XML_GROUPS_ELEMENT_NAME
    *
    * Name of group list element in XML
    **/
   private static final String XML_GROUPS_ELEMENT_NAME  = "groups";

   /**
    * XML_GROUP_ELEMENT_NAME
    *
    * Name of group element in XML
    **/
   private static final String XML_GROUP_ELEMENT_NAME  = "group";

   /**
    * XML_GROUP_NAME_ATTRIB
    *
    * Name of group name attribute in XML
    **/
   private static final String XML_GROUP_NAME_ATTRIB  = "name";
}
