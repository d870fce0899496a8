package com.hp.cssi.xmlp;

public class XCommentNode extends XNode
{
    private String _content = "";
    
    public XCommentNode(String content)
    {
        super("_COMMENT_");
        // Trimmed once here, so outer whitespace never reaches render or equals.
        _content = content.trim();
    }
    
    /** render(level) - returns the content of this node as an XML comment,
     * indented by the given level.
     *
     * @param level Current generation level. Should start at 0.
     *
     * @return A String form of the comment
     * @see XNode#toString()
     */
    public String render(int level)
    {
        // Level 1 with content "hi" gives "  <!-- hi -->\n".
        String os = _indent(level);

        os += "<!-- ";
        if (_content !=null)os += _content; 
        os += " -->\n";
        
        return os;
    }
    
    public String toString()
    {
        return render(0);
    }
    
    public boolean equals(XCommentNode xcn)
    {
        // Exact, case-sensitive comparison.
        return _content.compareTo(xcn._content) == 0;
    }

    public boolean equals(Object o)
    {
        return (o instanceof XCommentNode) && equals((XCommentNode)o);
    }

    public int hashCode()
    {
        return _content.hashCode();
    }
}
