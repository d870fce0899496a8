/*
 * Checks that the default log provider writes one login event identically to the console and to
 * the day's log file in each of its three formats, and that ageing deletes only old dated logs.
 * Each format check goes through logged, which sets the static format, deletes today's file,
 * captures the console output and compares it with the file. Because the format is static and
 * shared, the After method puts CSV back.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

public class AuditLogTest
{
   private File todaysLog()
   {
      // The quoted S- prefix and .log suffix frame the current year-month-day, giving the name the
      // provider is expected to write under the log directory.
      return new File(SecurityConfiguration.logDir(), new SimpleDateFormat("'S'-yyyy-MM-dd'.log'").format(new Date()));
   }

   private String logged(int format) throws Exception
   {
      DefaultLogProvider.setFormat(format);
      // Deleting first means the file read back holds only this one event, so it can equal the
      // console output exactly.
      todaysLog().delete();
      String console = Scratch.run("", () -> new DefaultLogProvider().log(new GoodLoginEvent("Tester", "ann@R")));
      String file = FileUtil.readFile(todaysLog().getPath());
      assertEquals(console, file);
      return file;
   }

   @After
   public void csv()
   {
      // Runs after every test, so a format left behind by logged does not carry into later tests
      // that log.
      DefaultLogProvider.setFormat(DefaultLogProvider.FORMAT_CSV);
   }

   @Test
   public void eventsAreWrittenInEachFormat() throws Exception
   {
      assertTrue(logged(DefaultLogProvider.FORMAT_BLOCKS).matches(
         "\nEvent: Good Login\nSeverity: Information\nTime: .*\nSource: Tester\nUser: ann@R\nLogin: OK\n"));
      assertTrue(logged(DefaultLogProvider.FORMAT_LINES).matches(
         "Event: Good Login, Severity: Information, Time: .*, Source: Tester, User: ann@R, Login: OK\n"));
      assertTrue(logged(DefaultLogProvider.FORMAT_CSV).matches(
         "[^,]*,Information,Good Login,Tester,ann@R,OK\n"));
      String out = Scratch.run("", () -> DefaultLogProvider.main(new String[0]));
      // Main with no arguments must print the canonical path of today's log.
      assertTrue(out, out.contains(todaysLog().getCanonicalPath()));
   }

   @Test
   public void retentionDeletesOnlyOlderLogs() throws Exception
   {
      File dir = new File(SecurityConfiguration.logDir());
      dir.mkdirs();
      File old = new File(dir, "S-2000-01-01.log");
      File other = new File(dir, "notes.txt");
      FileUtil.writeFile(old.getPath(), "old");
      FileUtil.writeFile(other.getPath(), "keep");
      FileUtil.writeFile(todaysLog().getPath(), "today");

      // A zero argument leaves even the oldest dated file in place, while thirty removes it; the
      // unrelated text file and today's log survive both calls.
      new DefaultLogProvider().ageLogs(0);
      assertTrue(old.exists());
      new DefaultLogProvider().ageLogs(30);
      assertFalse(old.exists());
      assertTrue(other.exists());
      assertTrue(todaysLog().exists());
   }
}
