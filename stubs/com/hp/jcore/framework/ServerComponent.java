// Stand-in for the Jcore component framework's ServerComponent, which cannot be had:
// the base of a component that ServerFramework creates, initializes and shuts down.
package com.hp.jcore.framework;

public abstract class ServerComponent
{
    protected ComponentInfo _info;
    protected ComponentMgr _mgr;

    public void initialize(ComponentInfo info, ComponentMgr mgr)
    {
        _info = info;
        _mgr = mgr;
    }

    public void shutdown()
    {
    }
}
