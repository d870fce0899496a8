// Stand-in for the Windows logon (the JDK's NTLoginModule), which works only on Windows hosts.
// A JAAS login module for WindowsAuthenticationProvider: it takes any name with a non-empty
// password, makes it a member of the built-in Users (S-1-5-32-545), and of the built-in
// Administrators (S-1-5-32-544) when the option "administrators" lists the name
// (names separated by commas, case ignored). stubs/jaas.cfg configures it.
package windowslogon;

import com.sun.security.auth.NTSidGroupPrincipal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class StandInLoginModule implements LoginModule
{
    private Subject _subject;
    private CallbackHandler _handler;
    private String _administrators;
    private List _principals = new ArrayList();

    public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options)
    {
        _subject = subject;
        _handler = handler;
        _administrators = (String) options.get("administrators");
    }

    public boolean login() throws LoginException
    {
        NameCallback nc = new NameCallback("Name: ");
        PasswordCallback pc = new PasswordCallback("Password: ", false);
        try
        {
            _handler.handle(new Callback[] { nc, pc });
        }
        catch (Exception ex)
        {
            throw new LoginException(ex.toString());
        }
        String name = nc.getName();
        char[] password = pc.getPassword();
        if (name == null || name.length() == 0 || password == null || password.length == 0)
            throw new FailedLoginException("Logon failure: unknown user name or bad password");

        _principals.clear();
        _principals.add(new NTSidGroupPrincipal("S-1-5-32-545"));
        if (_administrators != null)
        {
            String[] admins = _administrators.split(",");
            for (int i = 0; i < admins.length; i++)
            {
                if (admins[i].trim().equalsIgnoreCase(name))
                    _principals.add(new NTSidGroupPrincipal("S-1-5-32-544"));
            }
        }
        return true;
    }

    public boolean commit()
    {
        _subject.getPrincipals().addAll(_principals);
        return true;
    }

    public boolean abort()
    {
        _principals.clear();
        return true;
    }

    public boolean logout()
    {
        _subject.getPrincipals().removeAll(_principals);
        _principals.clear();
        return true;
    }
}
