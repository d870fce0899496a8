/*
 * Converts between byte values and upper-case hexadecimal text and formats byte buffers as hex
 * dumps. The fixed-width writers pad with zeros and keep only the low digits. toHexString and
 * dumpBuffer build on the 8-bit writer, and strToByteArray reads digit pairs back through
 * hexitVal.
 */
package com.hp.cssi.security;

public class Hex {
// --------------WRITING HEX---------------
  public static String val8ToString(byte b) {
    // A negative byte widens to a sign-extended int, so -1 becomes ffffffff; keeping the last two
    // digits yields FF. The value 10 gives 00a, which becomes 0A.
    String x = "00" + Integer.toHexString(b);
    int len = x.length();
    return x.substring(len-2).toUpperCase();
  }

  public static String val16ToString(int i) {
    String x = "0000" + Integer.toHexString(i);
    int len = x.length();
    return x.substring(len-4).toUpperCase();
  }
  
  public static String val32ToString(int i) {
    String x = "00000000" + Integer.toHexString(i);
    int len = x.length();
    return x.substring(len-8).toUpperCase();
  }

  public static String val48ToString(long l) {
    String x = "000000000000" + Long.toHexString(l);
    int len = x.length();
    return x.substring(len-12).toUpperCase();
  }

  public static String val64ToString(long l) {
    String x = "0000000000000000" + Long.toHexString(l);
    int len = x.length();
    return x.substring(len-16).toUpperCase();
  }

  public static String toHexString(byte[] data) {
    String result = "";
    for(int i=0;i<data.length;i++) {
      result += val8ToString(data[i]);
    }
    return result;
  }

// --------------READING HEX---------------
  public static byte hexitVal(char c) {
    int i = 0;
    // The tests run from the highest range down, relying on ASCII order 'a' > 'A' > '0'; any
    // character below '0' gives 0.
    if(c>='a') i = c - 'a' + 10;
    else if(c>='A') i = c - 'A' + 10;
    else if(c>='0') i = c - '0';
    return (byte) i;
  }
  
  public static byte[] strToByteArray(String src) {
    // An odd-length string drops its last character. Each pair is read as high digit then low
    // digit: "7F" gives 7*16+15 = 127, and "FF" gives 255, which the cast stores as -1.
    int len = src.length()/2;
    byte[] ba = new byte[len];
    for(int i=0;i<len;i++) {
      byte h1 = hexitVal(src.charAt(i*2));
      byte h0 = hexitVal(src.charAt(i*2+1));
      ba[i] = (byte) ((h1<<4) + h0);
    }
    return ba;
  }
  
// ----------------------------------------
  
  public static char printableChar(byte b) {
    // Bytes are signed, so values 128 to 255 arrive negative and are caught by the first test.
    if(b < 32) return '.';
    if(b >= 127) return '.';
    return (char)b;
  }

  public static String dumpBuffer(byte[] in, int offset, int len, int nline) {
    String result = "";
    int remain = len;
    int line = offset;

    // The do-while always runs at least once, so len 0 still emits one blank padded line. With
    // nline 16 and len 20, the second line shows 4 bytes plus 12 empty three-space slots, which
    // keeps the printable column aligned.
    do {
      int set = nline;
      if(set > remain) set = remain;

      // hex column, padded to a full line, then the printable characters
      int i = 0;
      for(i=0;i<set;i++) {
        result += val8ToString(in[line+i])+" ";
      }
      for(;i<nline;i++) result += "   ";
      result += "  ";
      for(i=0;i<set;i++) result += printableChar(in[line+i]);
      for(;i<nline;i++) result += " ";
      result += "\r\n";

      line += set;
      remain -= set;
      
    } while(remain > 0);
    
    return result;
  }
  
  public static String dumpBuffer(byte[] in, int nline) {
    return dumpBuffer(in,0,in.length,nline);
  }
    
}
