// Stand-in for the Jcore component framework's ServiceDescriptor, which cannot be had:
// a profile in properties form whose "components" entry lists component classes,
// separated by commas.
package com.hp.jcore.framework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServiceDescriptor
{
    private String[] _components;

    public ServiceDescriptor(String path) throws IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path))
        {
            p.load(in);
        }
        _components = p.getProperty("components", "").trim().split("\\s*,\\s*");
    }

    public String[] components()
    {
        return _components;
    }
}
