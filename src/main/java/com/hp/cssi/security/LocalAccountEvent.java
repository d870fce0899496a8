/*
 * Records a change to a local account or group as an informational security event, adding the
 * affected name to the inherited key/value pairs.
 */
package com.hp.cssi.security;

import java.util.ArrayList;
import java.util.List;

public class LocalAccountEvent extends SecurityEvent {
  private String _name;

  public LocalAccountEvent(AccessToken token, String source, String name, String description) {
    super(INFORMATION,"Local Account",source,token.account(),description);
    _name = name;
  }

  public List getKeyValues() {
    ArrayList al = new ArrayList(super.getKeyValues());
    al.add(new StringPair("Account/Group",_name));
    return al;
  }
}
