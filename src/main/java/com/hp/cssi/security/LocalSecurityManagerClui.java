/*
 * Runs a console loop that reads one command per line and dispatches it. logon stores the
 * AccessToken returned by LocalSecurityManager.logonUser, and logoff clears only that field. check
 * maps the words common or admins to the manager's two built-in descriptors and the access word to
 * a GENERIC_* constant, then asks wouldAccessBeAllowed about the stored token. The loop ends only
 * on quit.
 */
package com.hp.cssi.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
  * Command line interface for the Local Security Manager.
  */
public class LocalSecurityManagerClui implements SecurityConstants
{
  /**
   * Null until a logon succeeds and again after logoff or a failed logon; wouldAccessBeAllowed
   * returns false for a null token, so checks made while logged off always report denied.
   */
  private AccessToken _token = null;
  private BufferedReader _br = new BufferedReader(new InputStreamReader(System.in));

  public static void main(String[] args)
  {
    LocalSecurityManagerClui lsmc = new LocalSecurityManagerClui();
    lsmc.run(args);
  }

  public String getConsoleCmd()
  {
    // Passes whether a token is held, along with a callback that prints this class's help, so the
    // shared reader can show it.
    return LocalAccountManagerClui.readConsoleCmd(_br, _token != null, new Runnable()
    {
      public void run()
      {
        _showHelp();
      }
    });
  }

  private void _showHelp()
  {
    System.out.println("Local Security Manager commands:");
    System.out.println("?                                           This help");
    System.out.println("logon <acct> <pass>                         Logon as a user");
    System.out.println("logoff                                      Log off");
    System.out.println("check <common|admins> <read|write|execute|all>  Would access be granted");
    System.out.println("quit                                        Quit");
  }

  public void run(String[] args)
  {
    _showHelp();

    while (true) {
      try {
        StringTokenizer st = new StringTokenizer(getConsoleCmd());
        // On a blank line nextToken throws NoSuchElementException, which the catch at the bottom
        // prints before the loop continues.
        String cmd = st.nextToken();

        if (cmd.compareToIgnoreCase("quit") == 0) {
          System.out.println("Local Security Manager CLUI is ending");
          return;
        }

        else if (cmd.compareToIgnoreCase("logon") == 0) {
          // Only the first two arguments are used; any further tokens are ignored.
          if (st.countTokens() >= 2) {
            _doLogon(st.nextToken(), st.nextToken());
          } else {
            _showHelp();
          }
        }

        else if (cmd.compareToIgnoreCase("logoff") == 0) {
          _token = null;
        }

        else if (cmd.compareToIgnoreCase("check") == 0) {
          if (st.countTokens() >= 2) {
            _check(st.nextToken(), st.nextToken());
          } else {
            _showHelp();
          }
        }

        else {
          System.out.println("Bad command: " + cmd);
        }

      } catch (Exception e) {
        // Any failure in one command is printed and the loop goes on to read the next command.
        System.err.println(e);
      }
    }
  }

  private void _doLogon(String acct, String pass)
  {
    // Cleared first so that a failed logon does not leave the previous user's token in place.
    _token = null;
    try {
      _token = LocalSecurityManager.logonUser(acct, pass);
    } catch (AuthenticationException ex) {
      System.err.println("Logon failed");
    }
  }

  private void _check(String object, String access)
  {
    SecurityDescriptor sd = null;
    if (object.compareToIgnoreCase("common") == 0) {
      sd = LocalSecurityManager.COMMON_ACCESS_SD;
    } else if (object.compareToIgnoreCase("admins") == 0) {
      sd = LocalSecurityManager.ADMINS_ONLY_SD;
    }

    // Zero marks an access word that is not recognized. For example, "check common write" gives
    // COMMON_ACCESS_SD and GENERIC_WRITE, while "check common delete" leaves zero and shows help.
    long permissions = 0;
    if (access.compareToIgnoreCase("read") == 0) {
      permissions = GENERIC_READ;
    } else if (access.compareToIgnoreCase("write") == 0) {
      permissions = GENERIC_WRITE;
    } else if (access.compareToIgnoreCase("execute") == 0) {
      permissions = GENERIC_EXECUTE;
    } else if (access.compareToIgnoreCase("all") == 0) {
      permissions = GENERIC_ALL;
    }

    if (sd == null || permissions == 0) {
      _showHelp();
    } else if (LocalSecurityManager.wouldAccessBeAllowed(_token, sd, permissions)) {
      System.out.println(access + " access to " + object + " is granted");
    } else {
      System.out.println(access + " access to " + object + " is denied");
    }
  }
}
