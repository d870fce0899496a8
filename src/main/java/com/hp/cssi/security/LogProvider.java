package com.hp.cssi.security;

/**
 * A log sink that records security events to a log.
 *
 */

public interface LogProvider
{

    /**
     * @pre <pre><blockquote>
     *          * parameter is a valid security event
     *      </blockquote></pre>
     * @post <pre><blockquote>
     *          * parameter is a valid security event
     *          * if configured to do so, the security event is logged in
     *            the security log
     *      </blockquote></pre>
     */
    public void log(SecurityEvent event);


    /**
     * @param daysOfLogs days to be retained
     * @pre <pre><blockquote>
     *          * parameter is valid
     *      </blockquote></pre>
     * @post <pre><blockquote>
     *          * parameter is valid
     *          * expired audit logs prior to the current one
     *            according to the days parameter are deleted
     *      </blockquote></pre>
     */
    public void ageLogs(int daysOfLogs);
}
