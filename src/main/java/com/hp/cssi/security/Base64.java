package com.hp.cssi.security;

import java.io.ByteArrayOutputStream;

/**
 * Base 64 encoder/decoder.
 *
 */
public class Base64
{
   /**
    * encode
    *
    * Perform base 64 encoding on the supplied string
    *
    * @param String of data to encode
    *
    * @return String containing the encoded data.
    **/
   public String encode(String data)
   {
      // getBytes uses the platform default charset, so non-ASCII text can encode differently
      // across platforms.
      return encode(data.getBytes());
   }


   /**
    * From an array of bytes, return a positive integer.
    * Bytes are stored as two's complement
    * values, so when they're converted to int, they
    * may be interpretted as negative values.
    */
   public int getData(byte[] data, int pos)
   {
      // Maps signed bytes to 0..255; for example, byte -1 becomes 256 + (-1) = 255.
      int c = data[pos];
      if(c >= 0)
	 return c;
      return 256 + c;
   }


   /**
    * encode
    *
    * Perform base 64 encoding
    *
    * @param byte[] of data to encode
    *
    * @return String containing the encoded data.
    **/
   public String encode(byte[] data)
   {
      String s = "";

      // If no data was supplied, return null...
      if(data == null ||
	 data.length == 0)
	 return null;

      int iRemain = data.length;
      int pos = 0;
      int linecount = 0;
      while(iRemain >= 3)
      {
	 // Data is signed and Java always operates in signed integer
	 // so watch where positive values are required!
	 int iAccum = getData(data, pos++);
	 // Three bytes pack into 24 bits, split into four 6-bit indexes. For example, "Man" is
	 // 0x4D616E: 19, 22, 5, 46 → "TWFu".
	 iAccum = (iAccum << 8) +
	    getData(data, pos++);
	 iAccum = (iAccum << 8) +
	    getData(data, pos++);

	 iRemain -= 3;

	 char d = b64charset.charAt((iAccum >> 18) & 63);
	 char c = b64charset.charAt((iAccum >> 12) & 63);
	 char b = b64charset.charAt((iAccum >> 6) & 63);
	 char a = b64charset.charAt(iAccum & 63);
	 s += d;
	 s += c;
	 s += b;
	 s += a;

	 // Keep line size within a reasonable limit
	 linecount += 4;
	 // 19 groups make 76 characters per line before a CRLF. Output ending exactly on a line
	 // boundary ends with CRLF.
	 if(linecount >= 76)
	 {
	    s += "\r\n";
	    linecount = 0;
	 }
      }

      if(iRemain == 2)
      {
	 int iAccum = getData(data, pos++);
	 iAccum = (iAccum << 8) +
	    getData(data, pos++);
	 // Zero-padding to 24 bits gives three characters plus one '=' for two bytes.
	 iAccum = iAccum << 8;

	 char d = b64charset.charAt((iAccum >> 18) & 63);
	 char c = b64charset.charAt((iAccum >> 12) & 63);
	 char b = b64charset.charAt((iAccum >> 6) & 63);
	 char a = '=';
	 s += d;
	 s += c;
	 s += b;
	 s += a;

	 // Keep line size within a reasonable limit
	 linecount += 4;
	 if(linecount >= 76)
	 {
	    s += "\r\n";
	    linecount = 0;
	 }
      }
      else if(iRemain == 1)
      {
	 int iAccum = getData(data, pos++);
	 // One byte shifted to the top of 24 bits gives two characters plus "==".
	 iAccum = iAccum << 16;

	 char d = b64charset.charAt((iAccum >> 18) & 63);
	 char c = b64charset.charAt((iAccum >> 12) & 63);
      
	 char b = '=';
	 char a = '=';
	 s += d;
	 s += c;
	 s += b;
	 s += a;

	 // Keep line size within a reasonable limit
	 linecount += 4;
	 if(linecount >= 76)
	 {
	    s += "\r\n";
	    linecount = 0;
	 }
      }

      return s;
   }


   /**
    * perform base 64 decoding
    **/
   public byte[] decode(String text)
   {
      // Null text throws NullPointerException; empty text returns null.
      int datalen = text.length();
      ByteArrayOutputStream result = new ByteArrayOutputStream();

      // Exit if no data was provided
      if(datalen == 0)
	 return null;

      int pin = 0;
      int charcnt = 0;
      int accum = 0;
      while(pin < datalen)
      {
     	 char c = text.charAt(pin++);

	 // Terminate on a filler character
	 if(c == '=')
	 {
	    // Decoding stops at the first '='; anything after it is ignored.
	    break;
	 }

	 // Otherwise, drop non-base-64 characters...
	 int ival = b64val(c);
	 // The CRLF inserted by encode and any other non-alphabet characters are skipped.
	 if(ival < 0)
	    continue;

	 // Roll the bits...
	 accum = (accum << 6) +
	    ival;
	 charcnt++;

	 // Return a block if it completes...
	 if(charcnt >= 4)
	 {
	    result.write((accum >> 16) & 255);
	    result.write((accum >> 8) & 255);
	    result.write(accum & 255);
	    charcnt = 0;
	    accum = 0;
	 }
	    
      }

      // Write out any left-over bits
      if(charcnt == 2)
      {
        // Two characters hold 12 bits: dropping 4 leaves one byte. Three characters hold 18 bits:
        // dropping 2 leaves two bytes. A lone leftover character yields nothing.
        accum >>= 4;
        result.write(accum & 255);
      }
      else if(charcnt == 3)
      {
        accum >>= 2;
        result.write((accum >> 8) & 255);
        result.write(accum & 255);
      }
	
      return result.toByteArray();
   }



   // Private members

   private String b64charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefgh" +
      "ijklmnopqrstuvwxyz0123456789+/";

   private boolean isb64char(char c)
   {
      if(c >= 'A' && c <= 'Z') return true;
      if(c >= 'a' && c <= 'z') return true;
      if(c >= '0' && c <= '9') return true;
      if(c == '+') return true;
      if(c == '/') return true;
      return false;
   }


   /**
    * Must stay the inverse of b64charset. For example, 'a' gives 26 + 0 = 26, which is the index
    * of 'a' there.
    */
   private int b64val(char c)
   {
      if(c >= 'A' && c <= 'Z') return c - 'A';
      if(c >= 'a' && c <= 'z') return 26 + (c - 'a');
      if(c >= '0' && c <= '9') return 52 + (c - '0');
      if(c == '+') return 62;
      if(c == '/') return 63;
      return -1;
   }

}
