// Stand-in for the Jcore component framework's ComponentMgr, which cannot be had:
// the host that manages the components; ServerFramework is the one here.
package com.hp.jcore.framework;

public interface ComponentMgr
{
}
