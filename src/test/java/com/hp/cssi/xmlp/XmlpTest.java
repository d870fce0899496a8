/*
 * Tests the Xmlp parser. Every prefix of a small document must either be refused or yield a root,
 * never throw, and XNode equality must notice extra attributes or children in both directions
 * while ignoring the case of names.
 */
package com.hp.cssi.xmlp;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlpTest
{
   private static XNode parse(String xml)
   {
      Xmlp xmlp = new Xmlp();
      // On a failed parse, the assertion message is the parser's last error.
      assertTrue(xmlp.getLastError(), xmlp.parse(xml));
      return xmlp.getRoot();
   }

   @Test
   public void everyCutOfADocumentIsRefusedOrParsedWithoutAnException()
   {
      String doc = "<?xml version=\"1.0\" ?>\n<!-- c -->\n<a b=\"1\" c = \"2\"><d e=\"3\"/><f>g</f></a >\n";
      // i runs from 0 to length minus 1, so the empty string is tried and the full document is
      // not.
      for (int i = 0; i < doc.length(); i++)
      {
         Xmlp xmlp = new Xmlp();
         try
         {
            if (xmlp.parse(doc.substring(0, i)))
               assertNotNull(doc.substring(0, i), xmlp.getRoot());
         }
         catch (RuntimeException ex)
         {
            // Wrapping the exception keeps the offending prefix as the message, which names the
            // failing cut.
            throw new AssertionError(doc.substring(0, i), ex);
         }
      }
   }

   @Test
   public void nodesWithExtraAttributesOrChildrenDiffer()
   {
      XNode node = parse("<a x=\"1\"><b/></a>");
      XNode[] others = { parse("<a x=\"1\" y=\"2\"><b/></a>"), parse("<a x=\"1\"><b/><c/></a>") };
      for (int i = 0; i < others.length; i++)
      {
         assertFalse(others[i].toString(), node.equals(others[i]));
         assertFalse(others[i].toString(), others[i].equals(node));
      }
      // Element and attribute names that differ only in case still compare equal.
      assertTrue(node.equals(parse("<A X=\"1\"><b/></A>")));
   }
}
