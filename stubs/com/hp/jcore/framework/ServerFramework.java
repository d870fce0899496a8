// Stand-in for the Jcore component framework's ServerFramework, which cannot be had:
// it creates each component that the profile names, initializes it, and shuts it
// down when the JVM ends.
package com.hp.jcore.framework;

public class ServerFramework implements ComponentMgr
{
    // the flag is not used by this stand-in
    public ServerFramework(ServiceDescriptor profile, boolean flag) throws Exception
    {
        String[] names = profile.components();
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].length() == 0)
                continue;
            final ServerComponent component =
                (ServerComponent) Class.forName(names[i]).getDeclaredConstructor().newInstance();
            component.initialize(new ComponentInfo(names[i]), this);
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    component.shutdown();
                }
            });
        }
    }
}
