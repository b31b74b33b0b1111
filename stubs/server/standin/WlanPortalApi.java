/*
 * Part of the stand-in backend (see StandInServer): the campus WLAN. The portal at the fixed address the code names
 * (172.30.16.34/include/auth_action.php, reached through the proxy setting) logs devices in and out with the campus
 * card number and library password of data/students.tsv; the devices on the campus network are in data/wlan_devices.tsv
 * (this_machine = 1: the device whose requests come from this machine). An own login (no user_ip) must come from a
 * browser (User-Agent "Mozilla/5.0 (..."), as the header algorithms the app offers send, else it is refused (403); a login for a friend's device
 * names it by user_ip, user_mac, nas_ip and ac_id. One device per account: a login on another device ends the old
 * session first and asks to repeat. The online check (connect.example/generate_204) answers 204 once this device is
 * online, else a redirect to the portal page with its parameters. The collector (web.collector.example/log/wifi/add,
 * view) keeps posted BSSIDs, named from data/wlan_aps.tsv. Replies in the shapes whutwlan's PortalApi and
 * LabCollectionViewActivity parse. The sessions and the collected records are kept in files under target/standin, so
 * that every test sandbox (each loads its own copy of this class) sees the one state the serving copy keeps.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WlanPortalApi {
    static final String PORTAL = "172.30.16.34";
    /** Online devices, a line "ip TAB card number" each. */
    private static final File ONLINE = new File("target/standin/wlan-online.tsv");
    /** Collected records, a JSON object a line. */
    private static final File COLLECTED = new File("target/standin/wlan-collected.txt");

    private WlanPortalApi() {
    }

    static void register() {
        StandInServer.route(PORTAL + "/include/auth_action.php", WlanPortalApi::authAction);
        StandInServer.route("connect.example/generate_204", WlanPortalApi::generate204);
        StandInServer.route("web.collector.example/log/wifi/add", WlanPortalApi::collect);
        StandInServer.route("web.collector.example/log/wifi/view", request -> StandInServer.Reply.json(collected()));
    }

    /** Every device offline and nothing collected, as at the start of a test. */
    public static synchronized void reset() {
        ONLINE.delete();
        COLLECTED.delete();
    }

    private static List<String> lines(File file) throws IOException {
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    private static Map<String, String> online() throws IOException {
        Map<String, String> online = new LinkedHashMap<String, String>();
        for (String line : lines(ONLINE)) {
            online.put(line.split("\t")[0], line.split("\t")[1]);
        }
        return online;
    }

    private static void save(Map<String, String> online) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> each : online.entrySet()) {
            text.append(each.getKey()).append('\t').append(each.getValue()).append('\n');
        }
        ONLINE.getParentFile().mkdirs();
        Files.write(ONLINE.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> thisDevice() throws IOException {
        for (Map<String, String> device : StandInServer.table("wlan_devices.tsv")) {
            if (device.get("this_machine").equals("1")) {
                return device;
            }
        }
        return null;
    }

    private static synchronized StandInServer.Reply authAction(StandInServer.Request request) throws IOException {
        Map<String, String> online = online();
        Map<String, String> student = AccountApi.student("cardno", request.param("username"));
        boolean passwordOk = student != null && student.get("lib_pwd").equals(request.param("password"));
        if (request.param("action").equals("logout")) {
            String ip = thisDevice().get("ip");
            if (passwordOk && student.get("cardno").equals(online.remove(ip))) {
                save(online);
                return StandInServer.Reply.text("网络已断开");
            }
            return StandInServer.Reply.text("您似乎未曾连接到网络...");
        }
        if (!request.param("action").equals("login")) {
            return StandInServer.Reply.text("action error");
        }
        Map<String, String> device;
        if (request.param("user_ip").isEmpty()) {
            String agent = request.header("User-Agent");
            if (agent == null || !agent.startsWith("Mozilla/5.0 (")) {
                return new StandInServer.Reply(403, "text/plain; charset=utf-8", "E2901".getBytes(StandardCharsets.UTF_8));
            }
            device = thisDevice();
        } else {
            device = null;
            for (Map<String, String> each : StandInServer.table("wlan_devices.tsv")) {
                if (each.get("ip").equals(request.param("user_ip")) && each.get("mac").equals(request.param("user_mac"))
                        && each.get("nas_ip").equals(request.param("nas_ip")) && each.get("ac_id").equals(request.param("ac_id"))) {
                    device = each;
                }
            }
            if (device == null) {
                return StandInServer.Reply.text("E2833: 漫游异常，设备不在校园网中");
            }
        }
        if (student == null) {
            return StandInServer.Reply.text("E2531: User not found.");
        }
        if (!passwordOk) {
            return StandInServer.Reply.text("E2553: Password is error.");
        }
        String card = student.get("cardno");
        String ip = device.get("ip");
        if (online.containsKey(ip)) {
            return StandInServer.Reply.text("ip_already_online_error: already online");
        }
        if (online.values().remove(card)) {
            save(online);
            return StandInServer.Reply.text("E2620: 已在其它位置登录，已将其下线，请重新认证");
        }
        online.put(ip, card);
        save(online);
        return StandInServer.Reply.text("login_ok," + ip);
    }

    private static StandInServer.Reply generate204(StandInServer.Request request) throws IOException {
        Map<String, String> device = thisDevice();
        if (online().containsKey(device.get("ip"))) {
            return StandInServer.Reply.status(204, null);
        }
        return StandInServer.Reply.status(302, "http://" + PORTAL + "/srun_portal_pc.php?ac_id=" + device.get("ac_id")
                + "&wlanuserip=" + device.get("ip") + "&wlanacip=" + device.get("nas_ip") + "&mac=" + device.get("mac"));
    }

    private static synchronized StandInServer.Reply collect(StandInServer.Request request) throws IOException {
        String bssid = request.param("bssid");
        if (bssid.isEmpty()) {
            return StandInServer.ok("{\"type\":false}");
        }
        String name = "";
        String group = "";
        for (Map<String, String> ap : StandInServer.table("wlan_aps.tsv")) {
            if (ap.get("bssid").equalsIgnoreCase(bssid)) {
                name = ap.get("ap_name");
                group = ap.get("ap_group");
            }
        }
        String record = "{\"bssid\":" + StandInServer.quote(bssid) + ",\"ap_name\":" + StandInServer.quote(name)
                    + ",\"ap_group\":" + StandInServer.quote(group) + ",\"card_no\":" + StandInServer.quote(request.param("card_no"))
                    + ",\"time\":" + StandInServer.quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "}\n";
        COLLECTED.getParentFile().mkdirs();
        Files.write(COLLECTED.toPath(), record.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return StandInServer.ok("{\"type\":true}");
    }

    private static String collected() throws IOException {
        return "[" + String.join(",", lines(COLLECTED)) + "]";
    }
}
