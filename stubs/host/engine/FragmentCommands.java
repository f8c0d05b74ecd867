package engine;

import android.content.Intent;

import com.tencent.itop.httpdns.Resolver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's calls of the SDK fragments that are in the build: the HttpDNS resolver (init, open id, lookups),
 * and the network change that Android broadcasts to its receiver. Each answer ends with the SDK's log lines.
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
        // httpdns.init <key> <option: 1 IPv4, 2 IPv6, 3 both> <debug true|false>
        commands.put("httpdns.init", args -> {
            String[] a = args.split(" ");
            Resolver.getInstance().addLogNode(log::add);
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
    }
}
