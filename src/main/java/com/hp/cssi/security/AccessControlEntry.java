package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;

/**
 * An AccessControlEntry is tagged to a Principal and permissions are
 * encoded in a 64-bit permission bitmask.
 *
 */
public class AccessControlEntry
   implements Exportable, Serializable
{
   static final long serialVersionUID = 643945920676175309L;


   /**
    * AccessControlEntry represents an individual entry in an Access Control List.
    * An AccessControlEntry associates a Principal with a permission bitmask.
    * The bitmask is run through the generic permission map.
    *
    * @param Principal principal
    * @param long permissions
    **/
   public AccessControlEntry(Principal principal, long permissions)
   {
      // Run the long bitmask through the permission map.
      GenericPermissionMap gpm = new GenericPermissionMap();
      // The stored mask is the mapped value, not the argument, so permission() and equals() see
      // only the mapped form.
      permissions = gpm.mapPermissions(permissions);

      _principal = principal;

      _permissions = permissions;
   }


   /**
    * AccessControlEntry represents an individual entry in an Access Control List.
    * An AccessControlEntry associates a Principal with a permission bitmask.
    * The bitmask is run through the generic permission map.
    *
    * @param Principal principal
    * @param Permissions permissions
    **/
   public AccessControlEntry(Principal principal, Permissions permissions)
   {
      _principal = principal;
      // Run the long bitmask through the permission map.
      GenericPermissionMap gpm = new GenericPermissionMap();
      // Same mapping as the long constructor. A null Permissions throws NullPointerException on
      // the field access.
      _permissions = gpm.mapPermissions(permissions.permissions);
   }


   /**
    * AccessControlEntry represents an individual entry in an Access Control List.
    * This constructor creates a new AccessControlEntry from an XML import.
    *
    * @param XMLNode from which to import
    **/
   public AccessControlEntry(XNode xnode)
      throws SecurityException
   {
      // A null node or a wrong element name is rejected before any field is set.
      if((xnode == null) ||
	 !xnode.getName().equals(XML_ELEMENT_NAME))
      {
	 throw new SecurityException("invalid element");
      }

      String bitmask = xnode.getAttrib(XML_BITMASK_ATTRIB);
      if((bitmask == null) ||
	 (bitmask.length() == 0))
      {
	 throw new SecurityException("invalid bitmask");
      }

      // The mask is read as base 16 and stored as is, without the permission map. Non-hex text
      // throws NumberFormatException, not SecurityException.
      _permissions = Long.parseLong(bitmask, 16);

      // Find the principal element...
      XNode principal = xnode.findElement("principal");
      // The principal child is required; an entry with only a bitmask is refused.
      if(principal == null)
      {
	 throw new SecurityException("principal element not found in AccessControlEntry import");
      }

      /* Now import the Principal from the XML node... */
      _principal = new Principal(principal);
      return;
   }


   /**
    * principal
    * The principal() method returns the Principal associated with this ACE.
    *
    * @return Principal
    **/
   public Principal principal()
   {
      return _principal;
   }


   /**
    * permission
    * The permission() method returns the permission bitmask associated with this ACE.
    *
    * @return long
    **/
   public long permission()
   {
      return _permissions;
   }


   /**
    * The equals method determines if this AccessControlEntry is the same as
    * the supplied object.
    *
    * @param rhs Object to compare against
    * @return true - they are the same, false - they are different.
    **/
   public boolean equals(Object rhs)
   {
      if((rhs == null) ||
	 !(rhs instanceof AccessControlEntry))
      {
	 return false;
      }

      AccessControlEntry other = (AccessControlEntry)rhs;

      // Principal is compared first, so this entry's principal must be non-null. Two entries are
      // equal only when the principal and the exact stored mask both match.
      if(_principal.equals(other._principal) == false)
      {
	 return false;
      }

      if(_permissions != other._permissions)
      {
	 return false;
      }

      return true;
   }


   /**
    * export
    * Produce an XNode tree that represents the AccessControlEntry.
    * This can be used later to import a new AccessControlEntry.
    *
    * @return XNode
    **/
   public XNode export()
   {
      XNode root = new XNode(XML_ELEMENT_NAME);
      // The import reads this attribute back as a base-16 long.
      root.addAttrib(XML_BITMASK_ATTRIB, Hex.val64ToString(_permissions));
      root.addChild(_principal.export());
      return root;
   }


   // Instance variables...

   /**
    * principal
    * a representation of a user or a group
    **/
   private Principal _principal;

   /**
    * permission
    * 64-bit permission mask associated with the principal
    **/
   public long _permissions;


   // Constants...

   /**
    * XML_ELEMENT_NAME
    **/
   static final String XML_ELEMENT_NAME = "ace";

   /**
    * XML_BITMASK_ATTRIB
    **/
   static final String XML_BITMASK_ATTRIB = "bitmask";
}
