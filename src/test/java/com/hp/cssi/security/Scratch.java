package com.hp.cssi.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * The tests run from a scratch copy of security/ under target/ (the surefire working
 * directory); these helpers reset its store and run a program's main on given input.
 */
public class Scratch
{
   public interface Main
   {
      void run() throws Exception;
   }

   /** Empties the scratch store and seeds it as CreateInitialAccounts does. */
   public static void resetStore() throws Exception
   {
      File store = new File(SecurityConfiguration.storageDirectory());
      if (!store.getPath().contains("target"))
         throw new IllegalStateException("not a scratch store: " + store);
      File[] files = store.listFiles();
      for (int i = 0; i < files.length; i++)
         if (!files[i].getName().startsWith("."))
            files[i].delete();
      new LocalAccountManager().createInitialConfiguration();
   }

   /** Runs main with the given standard input; returns what it printed on both streams. */
   public static String run(String stdin, Main main) throws Exception
   {
      InputStream in = System.in;
      PrintStream out = System.out, err = System.err;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      PrintStream capture = new PrintStream(bytes, true);
      System.setIn(new ByteArrayInputStream(stdin.getBytes()));
      System.setOut(capture);
      System.setErr(capture);
      try
      {
         main.run();
      }
      finally
      {
         System.setIn(in);
         System.setOut(out);
         System.setErr(err);
      }
      return bytes.toString();
   }

   public static String realm(String name)
   {
      return name + "@" + SecurityConfiguration.realm();
   }
}
