/*
 * Client-side proxy for SecurityServerInterface. Each interface method packs its arguments into an
 * Object array, forwards them through the inherited RemoteRef to the remote server, and casts the
 * returned object to the declared type. The Method objects that identify each call are looked up
 * once in the static initializer and shared by all instances. Every method sorts failures the same
 * way: runtime, remote and declared checked exceptions pass through unchanged, and any other
 * checked exception is wrapped in UnexpectedException, a RemoteException. Callers therefore see
 * only what the interface declares.
 */
package com.hp.cssi.security.server;

import com.hp.cssi.security.SessionToken;
import com.hp.cssi.security.client.ClientLoginDeniedException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class SecurityServerImpl_Stub extends RemoteStub implements SecurityServerInterface {
    private static final long serialVersionUID = 2;
    
    private static Method $method_changePassword_0;
    private static Method $method_echo_1;
    private static Method $method_getAdminInterface_2;
    private static Method $method_login_3;
    private static Method $method_realm_4;
    private static Method $method_requestTicket_5;
    
    static {
	// Resolves each remote method by name and exact parameter types; if the interface lacks one of
	// these signatures, class initialization fails with NoSuchMethodError instead of failing later
	// on a call.
	try {
	    $method_changePassword_0 = SecurityServerInterface.class.getMethod("changePassword", new Class[] {SessionToken.class, String.class, String.class});
	    $method_echo_1 = SecurityServerInterface.class.getMethod("echo", new Class[] {String.class});
	    $method_getAdminInterface_2 = SecurityServerInterface.class.getMethod("getAdminInterface", new Class[] {SessionToken.class});
	    $method_login_3 = SecurityServerInterface.class.getMethod("login", new Class[] {String.class, String.class});
	    $method_realm_4 = SecurityServerInterface.class.getMethod("realm", new Class[] {});
	    $method_requestTicket_5 = SecurityServerInterface.class.getMethod("requestTicket", new Class[] {String.class});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    /**
     * The RemoteRef passed here is the handle every call below goes through; apart from the shared
     * static Method fields, the stub keeps no other state.
     */
    public SecurityServerImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void changePassword(SessionToken $param_SessionToken_1, String $param_String_2, String $param_String_3) throws com.hp.cssi.security.SecurityException, RemoteException {
	try {
	    // The long literal is the method hash that RemoteRef.invoke sends so the server can
	    // identify the method, and it belongs to this exact signature. Since changePassword is
	    // void, the returned value is ignored.
	    ref.invoke(this, $method_changePassword_0, new Object[] {$param_SessionToken_1, $param_String_2, $param_String_3}, -423550860432142384L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.hp.cssi.security.SecurityException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String echo(String $param_String_1) throws RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_echo_1, new Object[] {$param_String_1}, 5525131960618330777L);
	    // A result of another type raises ClassCastException inside the try, which the
	    // RuntimeException clause rethrows unchanged.
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public SecurityAdministrationInterface getAdminInterface(SessionToken $param_SessionToken_1) throws com.hp.cssi.security.SecurityException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getAdminInterface_2, new Object[] {$param_SessionToken_1}, 5680265346500786409L);
	    return (SecurityAdministrationInterface) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (com.hp.cssi.security.SecurityException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public SessionToken login(String $param_String_1, String $param_String_2) throws ClientLoginDeniedException, RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_login_3, new Object[] {$param_String_1, $param_String_2}, 899217487491017023L);
	    return (SessionToken) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ClientLoginDeniedException e) {
	    // A denied login reaches the caller as ClientLoginDeniedException rather than wrapped in
	    // UnexpectedException.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String realm() throws RemoteException {
	try {
	    // realm takes no parameters, so the argument array passed is null rather than an empty
	    // array.
	    Object $result = ref.invoke(this, $method_realm_4, null, 5035699548579357775L);
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String requestTicket(String $param_String_1) throws RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_requestTicket_5, new Object[] {$param_String_1}, 8485260386596576309L);
	    return (String) $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
