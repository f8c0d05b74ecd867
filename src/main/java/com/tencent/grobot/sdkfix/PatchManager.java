/*
 * Downloads, unpacks and activates hot-fix patches, and keeps the result in static state. init
 * must run first. It creates the PatchState that the other methods check and sets sRoot, the
 * folder that holds the zips and the unpacked versions. updateAndApplyPatch asks
 * RDeliveryPatchFetcher which version to run, downloads the zip into sRoot, checks its md5 and
 * unpacks it into sRoot/<version>. It then hands that folder to applyPatch, which records the
 * version in PatchState and the folder in sActivePatchDir. init and applyPatch are synchronized,
 * and the fields are volatile so the getters see the latest writes from any thread.
 */
package com.tencent.grobot.sdkfix;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.api.system.HTTPS;
import com.tencent.grobot.sdkfix.bean.PatchState;
import com.tencent.grobot.sdkfix.bean.SdkInfo;
import com.tencent.grobot.sdkfix.impl.PatchLog;
import com.tencent.grobot.sdkfix.impl.RDeliveryPatchFetcher;
import com.tencent.grobot.sdkfix.impl.tinker.TinkerLoadLibrary;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * GRobot's hot-fix patches: a patch is a zip with patch.json (its version) and optionally lib/<abi>/ native
 * libraries, unpacked into grobot/patch/<version>/. Applying one puts its libraries first on the class loader's
 * native path and makes it the active patch.
 */
public class PatchManager {
    private static final String TAG = "PatchManager";
    private static volatile String sActivePatchDir;
    private static volatile PatchState sState;
    private static volatile String sRoot;

    /** What init was given and the patch applied; null before init. */
    public static PatchState getPatchState() {
        return sState;
    }

    /** The folder of the patch in use, or null when none is applied. */
    public static String getActivePatchDir() {
        return sActivePatchDir;
    }

    /** purge: every patch is dropped. */
    public static synchronized void init(Context context, SdkInfo sdkInfo, boolean purge) {
        // A fresh state has appliedVersion null, so after any init the next updateAndApplyPatch
        // treats whatever version the hub names as new. Without purge, sActivePatchDir still names
        // the former folder.
        sState = new PatchState(sdkInfo);
        String sub = "grobot" + File.separator + "patch";
        if (purge) {
            // Runs before sRoot is set again, so nothing unpacked earlier survives a purge.
            Files.deleteRecursive(new File(Files.getInnerFilesDir(sub)));
            sActivePatchDir = null;
        }
        sRoot = Files.getInnerFilesDir(sub);
        PatchLog.i(TAG, "init " + sdkInfo.sdkId + " " + sdkInfo.sdkVersion + ", purge=" + purge);
    }

    /** Applies the unpacked patch in dir; false when it is no patch. */
    public static synchronized boolean applyPatch(String dir) {
        File meta = new File(dir, "patch.json");
        // Both init and a patch.json file are required, and a folder missing either is rejected
        // before anything changes.
        if (sState == null || !meta.isFile()) {
            PatchLog.e(TAG, "applyPatch: no patch at " + dir);
            return false;
        }
        try {
            // Fully qualified because the imported Files is the SDK's own helper. A patch.json
            // without a string "version" throws here, and the state stays untouched.
            String version = new JSONObject(new String(java.nio.file.Files.readAllBytes(meta.toPath()),
                    StandardCharsets.UTF_8)).getString("version");
            File libs = new File(dir, "lib");
            if (libs.isDirectory()) {
                // Only the device's first supported ABI is used: a device listing arm64-v8a first
                // gets lib/arm64-v8a. A patch without a lib folder applies with no native step.
                TinkerLoadLibrary.installNativeLibraryABI(PatchManager.class.getClassLoader(), libs.getPath(),
                        Build.SUPPORTED_ABIS[0]);
            }
            // The state changes only after the libraries are installed, so a failure above keeps
            // the former version active.
            sState.appliedVersion = version;
            sActivePatchDir = dir;
            PatchLog.i(TAG, "applied patch " + version);
            return true;
        } catch (Exception e) {
            PatchLog.e(TAG, "applyPatch failed: " + dir, e);
            return false;
        }
    }

    /** Asks the hub for the patch to run (blocking), fetches and applies it when it is new. */
    public static void updateAndApplyPatch() {
        // Read once into a local, so the null check and the version comparison see the same
        // object.
        PatchState state = sState;
        if (state == null) {
            PatchLog.e(TAG, "updateAndApplyPatch before init");
            return;
        }
        // Blocking network call, so this method must run off the main thread. A null answer, or
        // the version already applied, ends here without a download.
        RDeliveryPatchFetcher.Patch patch = RDeliveryPatchFetcher.fetch(state.sdkInfo);
        if (patch == null || patch.version.equals(state.appliedVersion)) {
            return;
        }
        File zip = new File(sRoot, patch.version + ".zip");
        // An array so the anonymous listener can write it. It stays -1 when no response arrives,
        // and only 0 counts as success below.
        int[] code = {-1};
        HTTPS.downloadSync(patch.url, zip.getPath(), new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int c, String path) {
                code[0] = c;
            }
        });
        try {
            // The md5 check runs only when the hub sent one and ignores case, so an empty md5
            // accepts any downloaded zip.
            if (code[0] != 0 || (!TextUtils.isEmpty(patch.md5)
                    && !patch.md5.equalsIgnoreCase(Encrypt.md5(new FileInputStream(zip))))) {
                PatchLog.e(TAG, "patch " + patch.version + " download failed, code=" + code[0]);
                return;
            }
            File dir = new File(sRoot, patch.version);
            // Clears what an earlier attempt at the same version left, so stale files can't mix
            // into the new unpack.
            Files.deleteRecursive(dir);
            unzip(zip, dir);
            applyPatch(dir.getPath());
        } catch (IOException e) {
            PatchLog.e(TAG, "patch " + patch.version + " unpack failed", e);
        } finally {
            // Runs on every path after the download, the early return included, so only the
            // unpacked folder stays.
            zip.delete();
        }
    }

    /**
     * Writes each file entry to dir plus its entry name. Directory entries are skipped because
     * each file's parent folders are made on demand.
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                File f = new File(dir, e.getName());
                if (e.isDirectory()) {
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
