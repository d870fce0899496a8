package com.hp.cssi.security;

/**
  * Command line interface for the Local Security Manager.
  */
public class LocalSecurityManagerClui
{

  public static void main(String[] args)
  {
    LocalSecurityManagerClui lsmc = new LocalSecurityManagerClui();
    lsmc.run(args);
  }

  public void run(String[] args)
  {
  }
}
