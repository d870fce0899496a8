package com.hp.cssi.xmlp;

import java.util.ArrayList;

/**
  This class implements a simple xml parser
**/
public class Xmlp {

    /**
     * This is null until a parse produces an element.
     */
    XNode     _nRoot;              // Root element,
    private   XNode _xmlVerNode = null; // XML version parameters, null if not found
    private   String _docTypeInfo = null;
    /**
     * This holds comments found outside any element. It is cleared on each parse and copied onto
     * the root.
     */
    private   ArrayList _comments = new ArrayList(5);
    private   long  _parseTime = 0; // Time taken for last parse(); msecs
    String    _sLastError;        // Description of last parse error

    String _sSrc;              // Input string being parsed
    int    iPos;               // Parse index into source

    private static final String docTypeTag = "!DOCTYPE";
    private static final String xmlVerTag  = "?xml";
    private static final String commentTag = "!--";

    private void _trace(int level, String msg) {
    }

    private void _error(String msg) {
        // Each error overwrites the previous one, so only the latest is kept.
        _sLastError = "XMLP: " + msg;
        _trace(1, _sLastError);
    }

    /**
       Parse a source string, storing the elements in this object
    **/
    public boolean parse(String sSrc) {
        long start = System.currentTimeMillis();

        _reset();

        if (sSrc == null) {
            _error("No source");
            return false;
        }

        _sSrc = sSrc;
        iPos = 0;

        if (!_findRootTag()) {
            _error("No tag");
            return false;
        }

        // Nothing left to parse after the opening '<'
        if (iPos >= _sSrc.length()) {
            _error("End of source");
            return false;
        }

        if (!_parseTag(null)) {
            return false;
        }

        if (_nRoot != null) {
            if (_xmlVerNode != null) {
                _nRoot.setXmlVersion(_xmlVerNode);
            }
            if (_docTypeInfo != null) {
                _nRoot.setDocType(_docTypeInfo);
            }
            if (_comments.size() > 0) {
                _nRoot.setRootComments((XCommentNode[])_comments.toArray(new XCommentNode[0]));
            }
        }

        // This is only set on success. A failed parse leaves the 0 set by _reset.
        _parseTime = System.currentTimeMillis() - start;
        
        return true;
    }

    public long parseTime() {
        return _parseTime;
    }

    public String dump() {
        // This needs a parse that produced a root.
        return _nRoot.render(0);
    }

    public XNode getRoot() {
        return _nRoot;
    }

    public String getLastError() {
        return _sLastError;
    }

    private void _reset() {
        _nRoot = null;
        _parseTime = 0;

        _sLastError = "";
        _xmlVerNode = null;
        _docTypeInfo = null;
        _comments.clear();
    }

    /**
     * Return a true if the next characters in the source buffer are a match for
     * the given tag. The match is not case sensitive.
     **/
    private boolean _matchTag(String tag) {
        int len = tag.length();
        // The length check keeps substring within the source. A short remainder simply does not
        // match.
        if (_sSrc.length() - iPos < len) {
            return false;
        }
        String sub = _sSrc.substring(iPos, iPos + len);
        return (sub.compareToIgnoreCase(tag) == 0);
    }

    private boolean _findRootTag() {
        while (true) {
            _skipWhiteSpace();

            if (iPos >= _sSrc.length()) {
                _error("Out of source looking for root tag");
                return false;
            }

            if (_sSrc.charAt(iPos) != '<') {
                _error("Expected '<' found '" + _sSrc.charAt(iPos) + "'");
                return false;
            }

            iPos++;

            // These are checked after '<' is consumed, and case is ignored, so "<!doctype" also
            // matches. Comments found before the root are held until it exists and are then
            // attached to it.
            if (_matchTag(docTypeTag)) {
                _trace(3, "Found tag: " + docTypeTag);
                if (!_skipDocType()) {
                    return false;
                }
                continue;
            }

            if (_matchTag(xmlVerTag)) {
                _trace(3, "Found tag: " + xmlVerTag);
                if (!_skipXmlVer()) {
                    return false;
                }
                continue;
            }

            if (_matchTag(commentTag)) {
                _trace(3, "Found tag: " + commentTag);
                XCommentNode xcn = _parseComment();
                if (xcn == null) {
                    return false;
                }
                _comments.add(xcn);
                continue;
            }

            // If we reach here, we've found the "root tag"
            _trace(3, "Found ROOT tag");
            return true;
        }
    }

    /**
       This is the main parser engine, the root tag has
       already been found and stored, so this function normally
       handled nested child tags, but just in case...
    **/
    private boolean _parseTag(XNode pParent) {
        // See if we're dealing with a comment tag
        if (_matchTag(commentTag)) {
            XCommentNode xcn = _parseComment();
            if (xcn == null) {
                return false;
            }
            if (pParent != null) {
                pParent.addChild(xcn);
            } else {
                _comments.add(xcn);
            }
            return true;
        }

        // Must be an element tag.
        String[] name = new String[1];
        if (!_getName(name)) {
            return false;
        }
        _trace(3, "New element: " + name[0]);

        XNode n = new XNode(name[0]);

        if (!_parseTagParams(n)) {
            return false;
        }

        _skipWhiteSpace();
        if (iPos >= _sSrc.length()) {
            _error("End of source");
            return false;
        }
        if (_sSrc.charAt(iPos) == '/') {
            _trace(3, "Tag has no body");
            iPos++;
            _skipWhiteSpace();
            if (!_testNextChar('>')) {
                _error("Bad tag");
                return false;
            }
            iPos++;
        } else {
            // This skips the '>' that ended the attribute loop.
            iPos++;
            while (true) {
                String [] t = new String[1];
                // Running out of text ends the parse successfully only at the root, and the node
                // is stored as the root. Inside a child it is an error.
                if (!_getText(t)) {
                    if (pParent != null) {
                        _error("Unexpected end of source");
                        return false;
                    } else {
                        _trace(3, "No more children for root node");
                        _nRoot = n;
                        return true;
                    }
                }
                
                if (!n.hasChildren()) {
                    n.addContent(_unescape(t[0]));
                }

                _skipWhiteSpace();

                if (_sSrc.charAt(iPos) != '<') {
                    _error("Expected <");
                    return false;
                }

                // The '<' is consumed here. A following '/' means this is n's closing tag.
                // Otherwise iPos is at a child's name, where the recursive call expects to start.
                iPos++;                
                if (_testNextChar('/')) {
                    break;
                }
                
                // Text is kept only before the first child. Any earlier text is cleared when a
                // child starts, so an element with children ends up without content.
                n.setContent("");
                
                // Otherwise, start a new child
                if (!_parseTag(n)) {
                    return false;
                }
            }

            /*
              We can only get here if we are handling a "closing tag", ie one that
            ends the current node, so we don't have to check iPos, we already know
            it exists
            */
            iPos++;
            String []endname = new String[1];
            if (!_getName(endname)) {
                return false;
            }
            // Closing names must match exactly, unlike the case-insensitive checks in _matchTag.
            if (!endname[0].equals(n.getName())) {
                _error("Closing tag doesn't match");
                return false;
            }
            _skipWhiteSpace();
            if (iPos >= _sSrc.length()) {
                _error("End of source");
                return false;
            }
            if (_sSrc.charAt(iPos) != '>') {
                _error("Expected > but found " + _sSrc.charAt(iPos));
                return false;
            }
            iPos++;
            _trace(3, "Found closing tag for: " + n.getName());
        }

        if (pParent != null) {
            pParent.addChild(n);
        } else {
            _nRoot = n;
        }
        return true;
    }

    /**
       Source should be at the beginning of a valid name id, this
       will get the id
    **/
    private boolean _getName(String[] s) {
        s[0] = "";
        _skipWhiteSpace();

        while (iPos < _sSrc.length() && _isNameChar(_sSrc.charAt(iPos))) {
            s[0] += _sSrc.charAt(iPos);
            iPos++;
        }
        // A name that runs to the end of the source fails, even if it is not empty.
        if (iPos >= _sSrc.length() ) {
            _error("End of source");
            return false;
        }

        return true;
    }

    private boolean _parseTagParams(XNode n) {
        int mark = iPos;

        while (iPos < _sSrc.length() && _sSrc.charAt(iPos) != '>') {
            _skipWhiteSpace();

            // Check for end of tag with no body
            if (_testNextChar('/')) {
                _trace(3, "End of element after attributes");
                // The calling routine will do the "/" "> checking
                break;
            }

            String [] name = new String[1];
            if (!_getName(name)) {
                // The source ended inside the tag; _getName has set the error.
                return false;
            }
            // An empty name means the next character cannot start a name, such as the '?' in
            // "<?xml version=\"1.0\" ?>". That character is left at iPos for the caller to check.
            if (name[0].length() == 0) {
                return true;
            }

            _skipWhiteSpace();
            if (!_testNextChar('=')) {
                // iPos is reset before the message is built, so the quoted character is the one
                // where attribute parsing began, not the offending one.
                iPos = mark;
                _error("Invalid attribute for name: " + name[0] + "('" + _sSrc.charAt(iPos) + "')");
                return false;
            }

            iPos++;

            String[] val = new String[1];
            if (!_getStringLiteral(val)) {
                iPos = mark;
                return false;
            }
            _skipWhiteSpace();
            
            _trace(3, "Attribute: " + name[0] + " = " + val[0]);
            n.addAttrib(name[0], val[0]);
       }

       return true;
    }

    private void _skipWhiteSpace() {
        while (iPos < _sSrc.length() && Character.isWhitespace(_sSrc.charAt(iPos))) {
            iPos++;
        }
    }

    /**
       Return a string of text up to the next '<' character
    **/
    private boolean _getText(String[] t) {

        int mark = iPos;

        t[0] = "";
        while (iPos < _sSrc.length()) {
            if (_sSrc.charAt(iPos) == '<') {
                return true;
            }
            t[0] += _sSrc.charAt(iPos);
            iPos++;
        }

        // On failure, iPos is restored to where the text started.
        iPos = mark;
        _error("Out of source");
        return false;
    }

    /**
      Source should be at a string literal (enclosed in quotes), return the
    contents
    **/
    private boolean _getStringLiteral(String [] t) {
        t[0] = "";

        _skipWhiteSpace();
        // Only double quotes delimit a value. The value runs to the next '"'; the entities that
        // XNode writes for '&', '<' and '"' are read back at the end.
        if (!_testNextChar('"')) {
            _error("Expected quoted string");
            return false;
        }

        iPos++;

        while (iPos < _sSrc.length() && _sSrc.charAt(iPos) != '"') {
            t[0] += _sSrc.charAt(iPos);
            iPos++;
        }
        if (iPos >= _sSrc.length()) {
            _error("End of source");
            return false;
        }

        t[0] = _unescape(t[0]);
        iPos++;
        return true;
    }

    /**
       Undo what XNode escapes when it renders
    **/
    private static String _unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
    }

    /**
      Position is at the "!" tag in a comment, parse off the
    rest and return the body of the comment
    **/
    private XCommentNode _parseComment() {

        _trace(3, "Parsing comment");

        String comend = "-->";
        int  comlen = comend.length();
        String comment = "";

        // The caller has already consumed '<', so this skips only "!--" and leaves iPos on the
        // first character of the body.
        iPos += 3;

        // The loop stops with comlen characters still unread. If those are the terminator, the
        // jump below consumes them, so a comment ending exactly at the end of the source still
        // closes.
        while (iPos < _sSrc.length() - comlen) {
            String sub = _sSrc.substring(iPos, iPos + comlen);
            if (sub.compareToIgnoreCase(comend) == 0) {
                break;
            }
            comment += _sSrc.charAt(iPos);
            iPos++;
        }

        if (!_matchTag(comend)) {
            _error("End of source");
            return null;
        }

        iPos += comlen;

        // For example, "<!-- single line comment -->" yields "single line comment".
        comment = comment.trim();
        _trace(4, "Comment: " + comment);

        return new XCommentNode(comment);
    }

    private boolean _isNameChar(char c) {
        // Any Unicode letter or digit counts. A hyphen does not, so a name like a-b stops at the
        // hyphen.
        if (Character.isLetterOrDigit(c)) {
            return true;
        }

        switch (c) {
            case '.':
            case ':':
            case '_':
                return true;
            default:
                return false;
        }
    }

    /**
       Return true if the next character in the source buffer
       is the same as the test character, false if the character does not
       match. If there are no more characters, return false.
    **/
    private boolean _testNextChar(char c) {
        if (iPos >= _sSrc.length()) {
            return false;
        }

        return _sSrc.charAt(iPos) == c;
    }

    /**
       Assuming internal position is at the beginning of a DOCTYPE tag, skip
       until the end of the tag
     **/
    private boolean _skipDocType() {
        _trace(3, "Skipping DOCTYPE");
        String dtbody = "";

        iPos += docTypeTag.length();

        while (iPos < _sSrc.length() && _sSrc.charAt(iPos) != '>') {
            dtbody += _sSrc.charAt(iPos);
            iPos++;
        }

        // This skips the '>'. If none was found, iPos ends past the source length, and the return
        // below fails.
        iPos++;

        dtbody = dtbody.trim();
        _trace(4, "DOCTYPE body: " + dtbody);

        _docTypeInfo = dtbody;

        // A DOCTYPE must be followed by more source, because the root tag still has to come.
        return (iPos < _sSrc.length());
    }

    private boolean _skipXmlVer() {
        _trace(3, "Skipping ?xml block");
        iPos += xmlVerTag.length();

        _trace(3, "New XML version element");
        // The version attributes are stored on a node named "?xml".
        XNode n = new XNode(xmlVerTag);

        if (!_parseTagParams(n)) {
            return false;
        }

        _skipWhiteSpace();

        if (!_testNextChar('?')) {
            _error("Bad tag");
            return false;
        }

        iPos++;

        if (!_testNextChar('>')) {
            _error("Bad tag");
            return false;
        }

        iPos++;

        _trace(3, "XML version tag: " + n.toString());
        _xmlVerNode = n;
        
        return true;
    }

    
    public static void main(String[] args) {
        
        String s = "<?xml version=\"1.0\" ?>\n";
        s += "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n";
        s += "<MESSAGE ID=\"87872\" PROTOCOLVERSION=\"1.0\">\n";
        s += "<SIMPLERSP>\n";
        s += "<!-- single line comment -->/n";
        s += "<!--\n";
        s += "Multi-line comment \n";
        s += "-->\n";
        s += "<IMETHODRESPONSE NAME=\"EnumerateClassNames\">\n";
        s += "<IRETURNVALUE>\n";
        s += "<CLASSNAME NAME=\"CIM_ComputerSystem\"/>\n";
        s += "<CLASSNAME NAME=\"CIM_UnitaryComputerSystem\"/>\n";
        s += "<CLASSNAME NAME=\"CIM_VirtualComputerSystem\"/>\n";
        s += "<CLASSNAME NAME=\"CIM_Cluster\"/>\n";
        s += "<CLASSNAME NAME=\"HPEVA_StorageSystem\"/>\n";
        s += "<CLASSNAME NAME=\"HPEVA_StorageProcessorSystem\"/>\n";
        s += "</IRETURNVALUE>\n";
        s += "</IMETHODRESPONSE>\n";
        s += "</SIMPLERSP>\n";
        s += "</MESSAGE>\n";
        s += "</CIM>\n";
    
        System.out.println("Source: " + s);

        long t0 = System.currentTimeMillis();
        Xmlp xmlp = new Xmlp();
        long t1 = System.currentTimeMillis();
        
        boolean b = xmlp.parse(s);
        long t2 = System.currentTimeMillis();
        if (b) {
            System.out.println("Parse OK");
        } else {
            System.out.println("Parse Failed");
        }
        System.out.println("Construction time: " + (t1 - t0) + " ms");
        System.out.println("Parse time: " + xmlp.parseTime() + " ms");

        XNode root = xmlp.getRoot();
        if (root != null) {
            String out = root.toString();
            long t3 = System.currentTimeMillis();
            System.out.println(out);
            System.out.println("Render time: " + (t3 - t2) + " ms");
        }
    }
    
}
