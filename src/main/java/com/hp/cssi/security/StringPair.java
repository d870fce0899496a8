package com.hp.cssi.security;

/**
 * A name/value pair of strings, as listed by SecurityEvent.getKeyValues.
 */
public class StringPair
{
   private String _key;
   private String _value;

   public StringPair(String key, String value)
   {
      _key = key;
      _value = value;
   }

   public String key()
   {
      return _key;
   }

   public String value()
   {
      return _value;
   }
}
