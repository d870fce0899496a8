/*
 * Runs the main methods of the version, configuration, GUID and XML parser programs and checks
 * what they print. It then generates GUIDs from two threads at once to check that they are unique
 * and hash consistently with equality.
 */
package com.hp.cssi.security;

import static org.junit.Assert.*;

import com.hp.cssi.xmlp.Xmlp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class HarnessTest
{
   @Test
   public void reportMains() throws Exception
   {
      String out = Scratch.run("", () -> Version.main(new String[0]));
      assertTrue(out, out.contains("version " + SecurityConstants.VERSION));
      out = Scratch.run("", () -> SecurityConfiguration.main(new String[0]));
      assertTrue(out, out.contains("Local machine name: " + SecurityConfiguration.localMachineName()));
      assertTrue(out, out.contains("Storage directory:  " + SecurityConfiguration.storageDirectory()));
      assertTrue(out, out.contains("Authentication providers:\n  local\n"));
      out = Scratch.run("", () -> Guid.main(new String[0]));
      // Guid's main prints several GUIDs, one per line; the first two must differ.
      String[] guids = out.trim().split("\n");
      assertTrue(out, guids.length > 1 && !guids[0].equals(guids[1]));
      out = Scratch.run("", () -> Xmlp.main(new String[0]));
      assertTrue(out, out.contains("CIM_ComputerSystem"));
   }

   @Test
   public void guidsMadeAtOnceOnTwoThreadsAreUniqueAndHashAsTheyCompare() throws Exception
   {
      // Each thread fills its own 100000-slot array, so only the generator is shared between the
      // threads.
      final Guid[][] made = new Guid[2][100000];
      Thread[] threads = new Thread[made.length];
      for (int t = 0; t < threads.length; t++)
      {
         final Guid[] mine = made[t];
         threads[t] = new Thread(() -> {
            for (int i = 0; i < mine.length; i++)
               mine[i] = GuidGenerator.generate();
         });
         threads[t].start();
      }
      Set<Guid> guids = new HashSet<Guid>();
      for (int t = 0; t < threads.length; t++)
      {
         threads[t].join();
         for (int i = 0; i < made[t].length; i++)
            guids.add(new Guid(made[t][i].highValue(), made[t][i].lowValue()));
      }
      // Two threads times 100000 gives 200000, and any duplicate would shrink the set.
      assertEquals(200000, guids.size());
      // Looking up an original object finds its rebuilt copy only if equals and hashCode agree.
      assertTrue(guids.contains(made[0][0]));
   }
}
