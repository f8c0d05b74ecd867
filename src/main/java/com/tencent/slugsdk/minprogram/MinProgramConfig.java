/*
 * Shared static paths. localminiprogramDir stays null until MinProgramUtil.getLocalDir fills it,
 * and since it is public and non-final it can be reassigned anywhere.
 */
package com.tencent.slugsdk.minprogram;

/**
 * Where mini programs are kept: each one unzipped in localminiprogramDir/<appid>, their versions in
 * localminiprogramDir/LOCAL_INFO_NAME ({appid: {version, downloadURL}}).
 */
public class MinProgramConfig {
    public static final String LOCAL_INFO_NAME = "miniprogram.json";

    /** Set on first use to <external files>/Download/miniprogramZip. */
    public static String localminiprogramDir;
}
