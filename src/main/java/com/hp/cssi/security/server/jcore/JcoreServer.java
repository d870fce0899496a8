/*
 * Standalone entry point that starts the jcore server framework from a fixed configuration profile
 * and then keeps the main thread alive so the process does not exit.
 */
package com.hp.cssi.security.server.jcore;

import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;

public class JcoreServer
{
    public static void main(String[] args)
    {
        String curdir = System.getProperty("user.dir");
        System.out.println("Security server starting in: " + curdir);
        try
        {
            // A relative path, resolved against the working directory printed above.
            String cfgFile = "config/Test_SecurityServer.cfg";
            System.out.println("Security server is loading profile from: " + cfgFile);
            ServiceDescriptor profile = new ServiceDescriptor(cfgFile);
            new ServerFramework(profile, false);
            System.out.println("Security server started");
            // Nothing ends this loop normally; only a thrown exception leaves it.
            while( true )
            {
                Thread.sleep(1000);
            }
        }
        catch (Throwable t)
        {
            // Any failure ends the process with status 1.
            t.printStackTrace();
            System.exit(1);
        }
    }
}
