/*
 * Plain mutable holder of the player's game, role and question fields handed to the page; unset
 * strings read as empty and unset ints as 0.
 */
package com.tencent.grobot.biz.xy;

/**
 * A session's player, as the page is told it.
 */
public class XYUserInfo {
    public String msdkGameId = "";
    public String gameId = "";
    public String partitionId = "";
    public String roleId = "";
    public String hreadUrlStr = "";
    public String userName = "";
    public String gameCode = "";
    public String question = "";
    public String ext = "";
    public String scene = "";
    public int systemId;
    public int platId;
    public int areaId;
}
