package com.tencent.grobot.biz;

/**
 * Listener a business keeps for its session (SessionBusiness.addListener).
 */
public interface BusinessListener<T extends Session> {
}
