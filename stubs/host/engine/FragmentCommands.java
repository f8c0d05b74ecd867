package engine;

import android.content.Intent;

import com.ss.android.socialbase.downloader.utils.DownloadFileRandomAccess;
import com.tencent.itop.httpdns.Resolver;
import com.tencent.rdelivery.reshub.api.ISevenZipDecompressor;
import com.tencent.rdelivery.reshub.api.SevenZipSignatureChecker;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's calls of the SDK fragments that are in the build: the HttpDNS resolver (init, open id, lookups),
 * and the network change that Android broadcasts to its receiver (each answer ends with the SDK's log lines); the
 * resource hub's 7z check and the downloader's random-access reader on files of the engine's own.
 */
public class FragmentCommands implements EngineHost.Commands {

    private static final List<String> log = new CopyOnWriteArrayList<>();

    private static String drain(String answer) {
        String lines = answer + (log.isEmpty() ? "" : " " + log);
        log.clear();
        return lines;
    }

    @Override
    public void register(Map<String, EngineHost.Command> commands) {
        // the engine's log node, handed in once
        Resolver.getInstance().addLogNode(log::add);
        // httpdns.init <key> <option: 1 IPv4, 2 IPv6, 3 both> <debug true|false>
        commands.put("httpdns.init", args -> {
            String[] a = args.split(" ");
            Resolver.getInstance().init(AndroidHost.app(), a[0], Integer.parseInt(a[1]), Boolean.parseBoolean(a[2]));
            return drain("init");
        });
        commands.put("httpdns.openid", args -> {
            Resolver.getInstance().setOpenId(args);
            return drain("openId " + args);
        });
        // httpdns.resolve <host>: "IPv4s;IPv6s", "0;0" when it fails
        commands.put("httpdns.resolve", args -> drain(Resolver.getInstance().getAddrByName(args)));
        // android.netchange: Android's connectivity broadcast, which Cache.ConnectReceiver gets
        commands.put("android.netchange", args -> {
            AndroidHost.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            AndroidHost.pump();
            return drain("broadcast");
        });
        // rdelivery.is7z <hex bytes>: the file's bytes, and what the 7z check answers for it
        commands.put("rdelivery.is7z", args -> {
            File file = new File(AndroidHost.app().getCacheDir(), "is7z.bin");
            Files.write(file.toPath(), HexFormat.of().parseHex(args));
            return file.length() + " bytes: " + SevenZipSignatureChecker.isSevenZipFile(
                    new ISevenZipDecompressor() {
                    }, file.getPath());
        });
        // download.read <text> <seek> <offset> <length>: the count read into a buffer of offset + length bytes
        // (zero bytes shown as \0), the buffer and the file's length
        commands.put("download.read", args -> {
            String[] a = args.split(" ");
            File file = new File(AndroidHost.app().getCacheDir(), "download.txt");
            Files.write(file.toPath(), a[0].getBytes(StandardCharsets.UTF_8));
            int offset = Integer.parseInt(a[2]);
            byte[] buffer = new byte[offset + Integer.parseInt(a[3])];
            try (DownloadFileRandomAccess reader = new DownloadFileRandomAccess(new FileInputStream(file))) {
                reader.seek(Long.parseLong(a[1]), 0);
                int count = reader.read(buffer, offset, Integer.parseInt(a[3]));
                return "read " + count + " \"" + new String(buffer, StandardCharsets.UTF_8).replace("\0", "\\0")
                        + "\" length " + reader.length();
            }
        });
    }
}
