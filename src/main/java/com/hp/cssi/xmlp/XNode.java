package com.hp.cssi.xmlp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/** Class for simplifying the exchange of data between external XML files
 * and applications/components. Useful for reading in preference files and
 * defining protocols.
 */
public class XNode implements Serializable
{
    /** Name of node */
    private String _sName = "";
    /** Map of attributes for this node. (key is attribute name, value is attrib value)*/
    private HashMap _mAttribs = new HashMap(20);
    /** Content of XML node. */
    private String _sContent = "";
    /**
     * Insertion order, which is the order children render and compare in.
     */
    private ArrayList _children;
    private XNode    _parent;
    
    /** Place for XML Version string at beginning of document */
    private XNode _xmlVerNode = null;
    /** Place for DTD. */
    private String _docTypeInfo = null;
    /**
     * Rendered with the version node and DOCTYPE, ahead of this node's own tag and at its level.
     */
    private XCommentNode[] _rootComments = null;
    
    /** Create a new XNode with the specified name.
     * <p>
     * For the most part, use the createChild() methods instead of using new to create
     * singular XNode structures.
     * <p>
     * @param s Name of XML node
     * @see #createChild(String)
     */
    public XNode(String s)
    {
        _sName = s;
        _parent = null;
        _children = new ArrayList(10);
    }
    
    /** Set XML version info in first line of file. For example,
     * <p>
     * <pre>
     * XNode mynode = new XNode("myroot_node");
     * mynode.setXmlVersion("1.0");
     * ...
     * </pre>
     * This will create an XML version node similar to the following and put it
     * at the top of the XML output:
     * <pre>
     * &lt;?xml version="1.0"?&gt;
     * <i>&lt;root-node-element goes here&gt;</i>
     * </pre>
     * @param ver XML Version string to display
     */
    public void setXmlVersion(String ver)
    {
        // The "?" prefix makes render close with "?>" and skip content and children.
        _xmlVerNode = new XNode("?xml");
        _xmlVerNode.addAttrib("version", ver);
    }
    public void setXmlVersion(XNode n)
    {
        _xmlVerNode = n;
    }
    
    public void setDocType(String info)
    {
        _docTypeInfo = info;
    }
    public void setRootComments(XCommentNode[] c)
    {
        _rootComments = c;
    }
        
    
    /** Add an attribute to this XNode using the given string name and string value.
     * The attribute name is stored in lower case; an existing value is replaced.
     * <p>
     * @param name Attribute name (String)
     * @param val Attribute value (String)
     * @see #getAttrib(String)
     * @see #addAttrib(String,int)
     * @see #addAttrib(String,long)
     * @see #addAttrib(String,boolean)
     * @see #setContent(String)
     * @see #addContent(String)
     */
    
    public void addAttrib(String name, String val)
    {
        // Names are lowercased on store, and every lookup lowercases too, so "Port" and "PORT" are
        // one attribute. A second add replaces the value.
        _mAttribs.put(name.toLowerCase(), val);
    }

    
    /** Add an attribute to this XNode using the given string name and integer value.
     * <br>
     * @param name Attribute name (String)
     * @param val Attribute value (int)
     * @see #addAttrib(String,String)
     * @see #addAttrib(String,long)
     * @see #addAttrib(String,boolean)
     */
    public void addAttrib(String name, int val)
    {
        addAttrib(name, ""+val);
    }
    
    /** Add an attribute to this XNode using the given string name and long value.
     * <br>
     * @param name Attribute name (String)
     * @param val Attribute value (long)
     * @see #addAttrib(String,int)
     * @see #addAttrib(String,String)
     * @see #addAttrib(String,boolean)
     */
    public void addAttrib(String name, long val)
    {
        addAttrib(name, ""+val);
    }
    
    
    /** Add an attribute to this XNode using the given string name and boolean value.<br>
     * The boolean is "coded" in terms of an integer, 0 == false, 1 == true.
     * @param name Attribute name (String)
     * @param val Attribute value (boolean)
     * @see #addAttrib(String,String)
     * @see #addAttrib(String,int)
     * @see #addAttrib(String,long)
     */
    public void addAttrib(String name, boolean val)
    {
        // true is stored as "1" and false as "0", which getBooleanAttrib reads back.
        addAttrib(name, ""+(val?1:0));
    }
    
    
    /** Append a string to the current content of the node.
     */
    public void addContent(String t)
    {
        // Null and empty strings leave the content unchanged; setContent accepts null.
        if (t == null) return;
        if (t.length() > 0)
        {
            _sContent += t;
        }
    }
    
    /** Reset content for this node to specified value
     */
    public void setContent(String t)
    {
        _sContent = t;
    }

    
    /** Get the name of the current XNode.
     * <br>
     * @return String value for the name of this node
     * @see #getContent()
     */
    public String getName()
    {
        return _sName;
    }
        
    /** Add the given XNode as a child of this one and make this node its parent.
     * Returns the node that was passed in.
     * @param n an XNode to be added as a child to the current node
     * @return The newly added XNode that was passed in.
     * @see #createChild(String)
     * @see #createChild(String,int)
     * @see #createChild(String,String)
     * @see #getChildren()
     * @see #getChildCount()
     */
    public XNode addChild(XNode n)
    {
        // The node is not detached from an earlier parent; it is linked here and appended last.
        n._parent = this;
        _children.add(n);
        return n;
    }
    
    /** Returns true if the current node has children subnodes
     * @see #getChildren()
     * @see #getChildCount()
     */
    public boolean hasChildren()
    {
        return _children.size() > 0;
    }
    
    
    /** Find the first XNode contained within this node that has the same name as the given "name"
     * parameter. Case is not important.
     *
     * @param name The name of the specific subnode we want
     * @return Returns the specific XNode or null if not found.
     * @see #findElement(String,String,String)
     */
    public XNode findElement(String name)
    {
        
        for (int i=0; i<_children.size(); i++)
        {
            XNode child = (XNode)_children.get(i);
            // Compares names ignoring case, among direct children only.
            if (name.compareToIgnoreCase(child.getName())==0)
            {
                return child;
            }
        }
        return null;
    }
    
    /** Find the first child node with the given name that has an attribute whose value
     * matches the one passed in. Names and values are compared ignoring case.
     * <br>
     * @param name Name of the first subnode to find
     * @param attrib Attribute name that MUST be associated with the node we're looking for
     * @param value The associated value for the attribute that the node must have
     * @return The matching XNode or null if not found.
     */
    public XNode findElement(String name, String attrib, String value)
    {
        for (int i=0; i<_children.size(); i++)
        {
            XNode child = (XNode)_children.get(i);
            if (name.compareToIgnoreCase(child.getName())==0)
            {
                // getAttrib returns "" for a missing attribute, so childvalue is never null. A
                // missing attribute matches only an empty value.
                String childvalue = child.getAttrib(attrib);
                if (childvalue.compareToIgnoreCase(value)==0)
                {
                    return child;
                }
            }
        }
        return null;
    }
    
    /** How many children does this node have?
     */
    public int getChildCount()
    {
        return _children.size();
    }
    
    /** Return all children for current XNode as an array of XNodes.
     */
    public XNode[] getChildren()
    {
            return (XNode[])_children.toArray(new XNode[0]);
    }
    
    public XNode getElement(int index)
    {
        // Only the upper bound is checked; a negative index still throws from the list.
        if (index >= _children.size()) return null;
        return (XNode)_children.get(index);
    }
        
    /** Return any and all text contained within the XML that's contained between the tags
     * of the current node.<br>
     * Given the XML &lt;element&gt; info &lt;/element&gt; This method would return " info "(No quotes of course)<br>
     * <br>
     * @return String containing the contents between current XMLNode tags.
     * @see #getName()
     */
    public String getContent()
    {
        return _sContent;
    }
        
    /** Return the associated string value for the named attribute in this XNode.
     * <p>
     * Returns an empty string if the attribute is not present.
     *
     * @param name Name of the attribute we're seeing the value for.
     */
    public String getAttrib(String name)
    {
        name = name.toLowerCase();
        if (_mAttribs.containsKey(name))
        {
            return (String)_mAttribs.get(name);
        }
        return "";
    }
    
    /** Get the integer value for a particular attribute that matches attribute
     * name given as String 'name'. Will return the "default value" if the attribute
     * value was not present or could not be converted to an integer.
     * <br>
     * @param name Name of the attribute we want an integer value for
     * @param defaultValue Value we'll return if the attribute is missing or couldn't be converted to int
     * @return Int value of the specified attribute, or the default value.
     */
    public int getIntAttrib(String name, int defaultValue)
    {
        int result = defaultValue;
        // Lowercased to match how addAttrib stores names.
        if (_mAttribs.containsKey(name.toLowerCase()))
        {
            try
            {
                String att = (String)_mAttribs.get(name.toLowerCase());
                // "42" gives 42, but " 42" or "4.2" fail to parse and leave the default.
                result = Integer.parseInt(att);
            }
            catch (NumberFormatException ex)
            {
            }
        }
        return result;
    }
    
    /** Get the long value for a particular attribute that matches attribute
     * name given as String 'name'. Will return the "default value" if the attribute
     * value was not present or could not be converted to a long.
     * <br>
     * @param name Name of the attribute we want a long value for
     * @param defaultValue Value we'll return if the attribute is missing or couldn't be converted to long
     * @return Long value of the specified attribute, or the default value.
     */
    public long getLongAttrib(String name, long defaultValue)
    {
        long result = defaultValue;
        if (_mAttribs.containsKey(name.toLowerCase()))
        {
            try
            {
                String att = (String)_mAttribs.get(name.toLowerCase());
                result = Long.parseLong(att);
            }
            catch (NumberFormatException ex)
            {
            }
        }
        return result;
    }

    
    /** Get the boolean value for a particular attribute that matches attribute
     * name given as String 'name'. The attribute is read as an integer, non-zero
     * meaning true. Will return the "default value" if the attribute
     * value was not present or could not be converted to an integer.
     * <br>
     * @param name Name of the attribute we want a boolean value for
     * @param defaultValue Value we'll return if the attribute is missing or couldn't be converted to int
     * @return boolean value of the specified attribute, or the default value.
     */
    public boolean getBooleanAttrib(String name, boolean defaultValue)
    {
        // The default goes in as 1 or 0, so it survives a missing or non-numeric attribute. Any
        // non-zero value such as "2" reads as true; "true" is not numeric and yields the default.
        int i = getIntAttrib(name, defaultValue ? 1 : 0);
        return (i != 0);
    }
  
    
    
    /** (Convenience method for creating child XNodes). Create a child XNode using the given name
     * and add it to this node.
     * <br>
     * @param name The name of the new child node
     * @return A reference to the newly created child XNode
     * @see #createChild(String, int)
     * @see #createChild(String, String)
     * @see #addAttrib(String, String)
     * @see #setContent(String)
     * @see #addChild(XNode)
     */
    public XNode createChild(String name)
    {
        XNode n = new XNode(name);
        return addChild(n);
    }
    
    
    /** Works like createChild(String) except that it marks the new child with
     * type="integer" and sets the integer value as its content.
     * <br>
     * @param name Name of the new XNode to create
     * @param val Content integer value to be assigned to the new child XNode
     * @return A reference to newly created child XNode.
     * @see #createChild(String)
     */
    public XNode createChild(String name, int val)
    {
        XNode n = new XNode(name);
        // The content holds the decimal form; val -5 gives "-5".
        n.addAttrib("type", "integer");
        String content = ""+val;
        n.setContent(content);
        return addChild(n);
    }
    
    /** Works like createChild(String) except that it marks the new child with
     * type="string" and sets the given value, if not empty, as its content.
     * <pre>
     * &lt;packetcontent type="string"&gt;ABCD&lt;/packetcontent&gt;
     * </pre>
     * @param name Name of new XNode
     * @param val Content string value to be assigned to the new child XNode
     * @return Reference to newly created XNode with the given name
     */
    public XNode createChild(String name, String val)
    {
        XNode n = new XNode(name);
        n.addAttrib("type", "string");
        
        // With null or empty val the content stays "", so the child renders as <name
        // type="string"/>.
        if (val != null && val.length() > 0)
        {
            n.setContent(val);
        }
        return addChild(n);
    }
    
    
    /** render(level) - returns an XML String based on the content
     * of the current node and its subnodes, indented by the given level.
     * Be warned that using this method on a large node may cause significant
     * system resource consumption.
     *
     * @param level Current generation level. Should start at 0.
     *
     * @return A String form of the node and subnodes
     * @see XNode#toString()
     */
    public String render(int level)
    {
        String os = "";

        if (_xmlVerNode != null)
        {
            os +=  _xmlVerNode.render(level);
        }

        if (_docTypeInfo != null)
        {
            os += _indent(level);
            os += "<!DOCTYPE " + _docTypeInfo + ">\n";
        }

        if (_rootComments != null)
        {
            for (int i=0; i <_rootComments.length; i++)
            {
                os +=_rootComments[i].render(level); 
            }
        }
        
        os += _indent(level);
        
        os += "<" + _sName;
        
        // Names starting with "?" mark the xml declaration node.
        boolean isQTag = _sName.startsWith("?");
                
        // Attributes come out in HashMap order, not the order they were added. Values are written
        // escaped inside double quotes.
        Set s = _mAttribs.keySet();
        Iterator it = s.iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            os += " " +name +"=" + '"'+_escape(String.valueOf(_mAttribs.get(name)))+'"';
        }
        
        if (isQTag)
        {
                os +="?>\n";
                return os;
        }
        else
        {
            // With no content and no children the tag self-closes, e.g. <a x="1"/>.
            if ((_sContent == null || _sContent.length() == 0) && (!hasChildren()))
            {
                os += "/>\n";
                return os;
            }
            else
            {
                // Content follows the opening tag directly, so a content-only node renders on one
                // line, e.g. <a>x</a>.
                os += ">";
                if (_sContent != null && _sContent.length() > 0)
                {
                     os += _escape(_sContent);
                }
                
                if (hasChildren())
                {
                    // Children start on a new line one level deeper; the closing tag is
                    // re-indented to this level.
                    os += "\n";
                    for (int i=0; i<_children.size(); i++)
                    {
                        XNode child = (XNode)_children.get(i);
                        os += child.render(level+1);
                    }
                    os += _indent(level);
                }
                os += "</" + _sName + '>' + "\n";
                return os;
            }
        }
    }
    
    /**
     * Escapes the characters that would end content or a quoted value early; Xmlp reads them back.
     */
    protected static String _escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Two spaces per level; level 3 gives six spaces.
     */
    protected String _indent(int level)
    {
        String os = "";
        for (int i=0; i<level; i++)
        {
            os += "  ";
        }
        return os;
    }
    
    /** Returns an XML formatted String for the current XNode. Including subelements and all.
     * @return String XML for node
     */
    public String toString()
    {
        return render(0);
    }
        
    /** Removes the first subnode with the given name, if it is present.
     * <br>
     * @param name Name of the XNode to remove
     */
    public void removeElement(String name)
    {
        // Only the first case-insensitive match is removed.
        XNode child = findElement(name);
        if (child == null) return;
        _children.remove(child);
    }
    
    public void removeChild(XNode child)
    {
        // ArrayList.remove calls equals(Object), which this class does not override, so only the
        // exact instance passed in is removed.
        _children.remove(child);
    }
    
    public boolean hasParent() 
    {
        return (_parent != null);
    }
    
    public XNode getParent()
    {
        return _parent;
    }
    
    public static XNode[] extractElements(XNode root, String name)
    {
        ArrayList al = new ArrayList(50);
        for (int j=0; j<root.getChildCount(); j++)
        {
            XNode n = root.getElement(j);
            // Direct children only; an empty array when none match.
            if (n.getName().compareToIgnoreCase(name)==0)
            {
                al.add(n);
            }
        }
        return (XNode[])al.toArray(new XNode[0]);
    }
    
    public static String[] extractElementNameAtts(XNode node, String elementName, String attrName)
    {
        ArrayList al = new ArrayList(10);
        int n = node.getChildCount();
        for (int i=0; i<n; i++)
        {
            XNode xn = node.getElement(i);
            if (xn == null) continue;
            if (xn.getName().compareToIgnoreCase(elementName)==0)
            {
               String cn = xn.getAttrib(attrName);
               // Elements lacking the attribute or with an empty value are left out.
               if (cn.length() != 0)
               {
                   al.add(cn);
               }
            }
        }
        return (String[])al.toArray(new String[0]);
    }
    
    public static XNode findNode(XNode root, String description)
    {
        // Segments are separated by "|". For example, "config|server|port" descends three levels,
        // taking the first match at each. Empty segments are skipped, and an empty description
        // returns root itself.
        StringTokenizer st = new StringTokenizer(description, "|");
        XNode n = root;
        
        while (st.hasMoreTokens())
        {
            String elname = st.nextToken();
            n = n.findElement(elname);
            // Any missing segment makes the whole lookup null.
            if (n == null) return null;
        }
        return n;
    }
    public boolean equals(XNode rhs)
    {
        // Names compare ignoring case; content compares exactly.
        if (_sName.compareToIgnoreCase(rhs._sName)!=0)
        {
            return false;
        }
        if (_sContent.compareTo(rhs._sContent)!=0)
        {
            return false;
        }
        // Both version nodes must be absent, or both present and equal.
        if (_xmlVerNode == null)
        {
            if (rhs._xmlVerNode != null)
            {
                return false;
            }
        }
        else
        {
            if (rhs._xmlVerNode == null)
            {
                return false;
            }
            if (!_xmlVerNode.equals(rhs._xmlVerNode))
            {
                return false;
            }
        }
        
        Set set = _mAttribs.keySet();
        if (set.size() != rhs._mAttribs.size())
        {
            return false;
        }
        
        String[] keys = (String[]) set.toArray(new String[0]);
        
        for (int i=0; i<keys.length; i++)
        {
            // Stored keys are already lowercase, so this leaves them unchanged.
            String key = keys[i].toLowerCase();
            String a = (String)_mAttribs.get(key);
            String b = (String)rhs._mAttribs.get(key);
     
            // A key present here but absent in rhs makes the nodes unequal. Values compare
            // ignoring case.
            if ((a == null) || (b == null))
            {
               return false;
            }
            if (a.compareToIgnoreCase(b)!=0)
            {
               return false;
            }
        }
        

        if (_children.size() != rhs._children.size())
        {
            return false;
        }
        
        // Children compare pairwise in order.
        try
        {
            for (int i=0; i<_children.size(); i++)
            {
                XNode ca = (XNode)_children.get(i);
                XNode cb = (XNode)rhs._children.get(i);
                if (!ca.equals(cb))
                {
                    return false;
                }
            }
        }
        catch (Exception e) 
        {
           return false; 
        }
        return true;
    }
}
