package com.hp.cssi.security;

import static org.junit.Assert.*;

import com.hp.cssi.xmlp.Xmlp;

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
      String[] guids = out.trim().split("\n");
      assertTrue(out, guids.length > 1 && !guids[0].equals(guids[1]));
      out = Scratch.run("", () -> Xmlp.main(new String[0]));
      assertTrue(out, out.contains("CIM_ComputerSystem"));
   }
}
