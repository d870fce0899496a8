package com.hp.cssi.security;

import com.hp.cssi.xmlp.XNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An Access Control List is a list of Access Control Entries.
 *
 */
public class AccessControlList
   implements Exportable, Serializable
{
   static final long serialVersionUID = 5656552565890632096L;


   /**
    * AccessControlList
    * Creates an empty list of AccessControlEntries
    *
    **/
   public AccessControlList()
   {
      // The capacity of 5 is only a sizing hint; the list grows as needed.
      _aceList = new ArrayList(5);
   }


   /**
    * AccessControList
    *
    * @param XMLNode from which to import
    **/
   public AccessControlList(XNode xnode)
      throws SecurityException
   {
      // We'll be sneaky, and let AccessControlEntry
      // verify the correctness of the internal nodes.
      _aceList = new ArrayList(5);

      if((xnode == null) ||
	 !xnode.getName().equals(XML_ELEMENT_NAME))
      {
	 throw new SecurityException("invalid element");
      }

      // Non-ace children are reported and skipped. A malformed ace throws SecurityException, which
      // aborts the whole import.
      for(int i=0; i<xnode.getChildCount(); i++)
      {
	 XNode child = xnode.getElement(i);
	 if(!child.getName().equals(AccessControlEntry.XML_ELEMENT_NAME))
	 {
	    System.out.println("unexpected child element in AccessControlList import");
	    // Ignore such errors.  Nothing to worry about.
	 }
	 else
	 {
	    // Passing the entry through add() drops entries that repeat earlier ones in the XML.
	    AccessControlEntry ace = new AccessControlEntry(child);
	    add(ace);
	 }
      }

      return;
   }


   /**
    * add
    * Adds an Access Control Entry to the list, unless an equal
    * entry is already present.
    *
    * @param AccessControlEntry to add
    **/
   public void add(AccessControlEntry ace)
   {
      // indexOf uses AccessControlEntry.equals, so an entry with the same principal and stored
      // mask is ignored. The first occurrence keeps its position.
      int index = _aceList.indexOf(ace);
      if(index < 0)
      {
	 _aceList.add(ace);
      }
   }


   /**
    * getList
    * Returns the contents of the access control list.
    *
    * @return AccessControlEntry[]
    **/
   public AccessControlEntry[] getList()
   {
      // A new array is returned, so changing it does not change the list. The entries themselves
      // are shared.
      return (AccessControlEntry[])_aceList.toArray(new AccessControlEntry[0]);
   }


   /**
    * iterator
    *
    * Returns an Iterator suitable for walking through the ACE elements
    * in the List.
    *
    * @return an Iterator
    **/
   public Iterator iterator()
   {
      // This is the live list iterator: remove() through it changes this ACL.
      return _aceList.iterator();
   }


   /**
    * export
    * Produce an XNode tree that represents the Access Control List.
    * This can be used later to import a new AccessControlList.
    * The call is recursive to all children.
    *
    * @return XNode, representing the access control list
    **/
   public XNode export()
   {
      XNode root = new XNode(XML_ELEMENT_NAME);
      Iterator it = _aceList.iterator();
      while(it.hasNext())
      {
	 AccessControlEntry ace = (AccessControlEntry) it.next();
	 root.addChild(ace.export());
      }

      return root;
   }


   /**
    * equals
    * Determines if two ACLs are the same
    *
    * @return true if the ACLs are the same, false otherwise.
    **/
   public boolean equals(Object rhs)
   {
      if((rhs == null) ||
	 !(rhs instanceof AccessControlList))
      {
	 return false;
      }

      AccessControlList other = (AccessControlList)rhs;

      // List equality is order-sensitive, so the same entries in a different order are not equal.
      if(_aceList.equals(other._aceList) == false)
      {
	 return false;
      }

      return true;
   }


   // Instance variables...

   /**
    * _aceList
    * access control list
    **/
   private List _aceList;


   // Constants...

   /**
    * XML_ELEMENT_NAME
    **/
   static final String XML_ELEMENT_NAME = "acl";

}
