// Stand-in for the Jcore component framework's ComponentInfo, which cannot be had:
// what the framework tells a component about itself, here the class it was made from.
package com.hp.jcore.framework;

public class ComponentInfo
{
    private String _className;

    public ComponentInfo(String className)
    {
        _className = className;
    }

    public String className()
    {
        return _className;
    }
}
