/*
 * Holds an object's owner principal, its object id and three access-control lists: a system list
 * and the accept and deny lists of a discretionary list. It converts itself to and from an XNode
 * tree, and the XNode constructor expects exactly the layout that export builds. Entries are
 * appended through the addXxxAce methods and read back through the matching iterators. equals
 * compares all five fields.
 */
package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;
import java.util.Iterator;

public class SecurityDescriptor implements SecurityConstants, Exportable, Serializable
   {
   /**
    * Fixed stream version id, so serialized descriptors stay readable as long as this value is
    * left unchanged.
    */
   static final long serialVersionUID = 1151992363959642228L;

   static final String XML_ELEMENT_NAME="securitydescriptor";
   static final String XML_OWNER_TAG="owner";
   static final String XML_ID_TAG="id";
   static final String XML_SACL_TAG="sacl";
   static final String XML_DACL_TAG="dacl";
   static final String XML_ACCEPT_TAG="accept";
   static final String XML_DENY_TAG="deny";

   private Principal _owner;
   /**
    * Until set, the id is empty and all three lists hold no entries.
    */
   private String _objectID ="";
   private AccessControlList _sacl = new AccessControlList();
   private AccessControlList _accept = new AccessControlList();
   private AccessControlList _deny = new AccessControlList();
      
   /**
    * Sets only the owner and id, so the lists start empty and are filled through the add methods.
    */
   SecurityDescriptor(Principal owner, String objectID)
      {
      _objectID=objectID;
      _owner=owner;
      }

   /**
    * Reads owner, id, sacl, dacl/accept and dacl/deny. Each of these elements throws
    * SecurityException when absent. The inner principal and acl elements are not checked here and
    * are passed to Principal and AccessControlList as found.
    */
   public SecurityDescriptor(XNode xnode) throws SecurityException
      {  
      XNode ofnode = xnode.findElement(XML_OWNER_TAG);
      if (ofnode == null)
         throw new SecurityException(XML_OWNER_TAG+" not found while importing SecurityDescriptor");
      XNode pnode = ofnode.findElement("principal");
      _owner = new Principal(pnode);
      XNode idnode = xnode.findElement(XML_ID_TAG);
      if (idnode == null)
         throw new SecurityException(XML_ID_TAG+" not found while importing SecurityDescriptor");
      _objectID = idnode.getContent();
      XNode snode = xnode.findElement(XML_SACL_TAG);
      if (snode == null)
         throw new SecurityException(XML_SACL_TAG+" not found while importing SecurityDescriptor");
      XNode aclnode = snode.findElement("acl");
      _sacl = new AccessControlList(aclnode);
      
      XNode dnode = xnode.findElement(XML_DACL_TAG);
      if (dnode == null)
         throw new SecurityException(XML_DACL_TAG+" not found while importing SecurityDescriptor");
      // Accept and deny are both looked up under the single dacl element, which mirrors how export
      // nests them.
      XNode acceptnode = dnode.findElement(XML_ACCEPT_TAG);
      if (acceptnode == null)
         throw new SecurityException(XML_ACCEPT_TAG+" not found while importing SecurityDescriptor");
      aclnode = acceptnode.findElement("acl");
      _accept = new AccessControlList(aclnode);

      XNode denynode = dnode.findElement(XML_DENY_TAG);
      if (denynode == null)
         throw new SecurityException(XML_DENY_TAG+" not found while importing SecurityDescriptor");
      aclnode = denynode.findElement("acl");
      _deny = new AccessControlList(aclnode);
      }
   
   public Iterator getSaclIterator()
      {
      return _sacl.iterator();
      }
   
   public Iterator getDaclAcceptIterator()
      {
      return _accept.iterator();
      }

   public Iterator getDaclDenyIterator()
      {
      return _deny.iterator();
      }

   public String toString()
      {
      // Only the owner and id are shown. Access-control entries are left out.
      return "Owner: " + _owner.toString() + " ObjectID: " + _objectID;
      }

   public void addSaclAce(AccessControlEntry ace)
      {
      _sacl.add(ace);
      }

   public void addDaclDenyAce(AccessControlEntry ace)
      {
      _deny.add(ace);
      }

   public void addDaclAcceptAce(AccessControlEntry ace)
      {
      _accept.add(ace);
      }

   /**
    * Convenience overloads that build the AccessControlEntry from a principal and a permission
    * mask before appending it.
    */
   public void addSaclAce(Principal principal, long permissions)
      {
      _sacl.add(new AccessControlEntry(principal, permissions)); 
      }

   public void addDaclDenyAce(Principal principal, long permissions)
      {
      _deny.add(new AccessControlEntry(principal, permissions)); 
      }

   public void addDaclAcceptAce(Principal principal, long permissions)
      {
      _accept.add(new AccessControlEntry(principal, permissions)); 
      }

   /**
    * Builds owner, id, sacl and dacl/accept plus dacl/deny in the same nesting the XNode
    * constructor reads, so its output can be imported again.
    */
   public XNode export()
      {
      XNode root = new XNode(XML_ELEMENT_NAME);
     
      XNode child = root.createChild(XML_OWNER_TAG);
      child.addChild(_owner.export());

      child = root.createChild(XML_ID_TAG);
      child.setContent(_objectID);

      child = root.createChild(XML_SACL_TAG);
      child.addChild(_sacl.export());

      child = root.createChild(XML_DACL_TAG);
      XNode acc = child.createChild(XML_ACCEPT_TAG);
      acc.addChild(_accept.export());
      acc = child.createChild(XML_DENY_TAG);
      acc.addChild(_deny.export());

      return root;
      }   
   
   public boolean equals(Object rhs)
      {
      // Any non-descriptor or null argument yields false. Otherwise the first field that differs
      // ends the check.
      if(rhs!=null && rhs instanceof SecurityDescriptor)
         {
         SecurityDescriptor other = (SecurityDescriptor)rhs;
         if(!(_owner.equals(other._owner)))
            return false;
         if(!(_objectID.equals(other._objectID)))
            return false;
         if(!(_sacl.equals(other._sacl)))
            return false;
         if(!(_accept.equals(other._accept)))
            return false;
         if(!(_deny.equals(other._deny)))
            return false;
         }
      else
         return false;
      return true;
      }

   public static void main(String[] args)
      {
      try
         {
         // When logon fails, the exception is printed and main returns before any descriptor is
         // created.
         LocalSecurityManager.logonUser("administrator", "administrator");
         }
      catch(AuthenticationException ex)
         {
         System.err.println(ex);
         return;
         }

      // Adds one GENERIC_ALL entry to each of the three lists, then prints the exported XML.
      SecurityDescriptor sd = LocalSecurityManager.createSecurityDescriptor("Test object");

      sd.addSaclAce(new AccessControlEntry(Principal.makeUser("Captain Bogus", SecurityConfiguration.realm()), GENERIC_ALL));
      sd.addDaclAcceptAce(new AccessControlEntry(LocalSecurityAccounts.BUILTIN_ADMINS_GRP, GENERIC_ALL));
      sd.addDaclDenyAce(new AccessControlEntry(Principal.makeUser("BadBoy", SecurityConfiguration.realm()), GENERIC_ALL));
      
      System.out.println(sd.export().toString());
      }
   }
