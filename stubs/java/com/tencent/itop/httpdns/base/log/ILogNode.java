package com.tencent.itop.httpdns.base.log;

/**
 * Stand-in for the HttpDNS SDK's log node: the game hands one in (Resolver.addLogNode) to receive the SDK's log lines.
 */
public interface ILogNode {

    void log(String msg);
}
