/*
 * Part of the stand-in backend (see StandInServer): the account and shell endpoints of the v3 screens. Native login
 * (api.campusapp.example/one/user/login: student number and AES-encrypted password, the record under X_ keys), the web
 * login page's form (api.campusapp.example/login: answers the page script that hands the encrypted record to
 * token.login), a card's library password (web.campusapp.example/act/library.php), binding the academic-office account
 * to the card (api.campus-app.example/user/bind/bind_sno), the week check of the web pages
 * (api.campuspaper.example/service/calendar/week, data/terms.tsv) and the splash screen (splash.example/static1.jsp
 * config, index1.jsp version and date window, the image at the config's address: data/splash.tsv, data/<name><ext>).
 * Students come from AccountApi (data/students.tsv).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ShellApi {

    private ShellApi() {
    }

    static void register() throws IOException {
        StandInServer.route(AccountApi.HOST + "/one/user/login", ShellApi::nativeLogin);
        StandInServer.route(AccountApi.HOST + "/login", ShellApi::webLogin);
        StandInServer.route("web.campusapp.example/act/library.php", ShellApi::libraryPassword);
        StandInServer.route("api.campus-app.example/user/bind/bind_sno", ShellApi::bindSno);
        StandInServer.route("api.campuspaper.example/service/calendar/week", ShellApi::calendarWeek);
        StandInServer.route("splash.example/static1.jsp", ShellApi::splashConfig);
        StandInServer.route("splash.example/index1.jsp", ShellApi::splashVersion);
        for (Map<String, String> splash : StandInServer.table("splash.tsv")) {
            splashImage(splash.get("start_url"), splash);
        }
    }

    /** Serves a splash record's image, data/<name><ext>, at the address base + name + ext. */
    static void splashImage(String base, Map<String, String> splash) throws IOException {
        URL image = new URL(base + splash.get("name") + splash.get("ext"));
        File file = new File(StandInServer.DATA, splash.get("name") + splash.get("ext"));
        StandInServer.route(image.getHost() + image.getPath(),
                request -> StandInServer.Reply.bytes("image/png", Files.readAllBytes(file.toPath())));
    }

    private static byte[] aes(int mode, String transformation, String key, String iv, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The password LoginPageActivity sends: AES/CBC with zero-byte padding, hex-encoded; "" when it is not that. */
    private static String decryptPassword(String hex) throws IOException {
        if (hex.isEmpty() || hex.length() % 32 != 0 || !hex.matches("[0-9a-f]+")) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += 2) {
            bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", "YOUR_LOGIN_KEY16", "TOKEN123token123", bytes.toByteArray());
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }

    private static StandInServer.Reply nativeLogin(StandInServer.Request request) throws IOException {
        String password = decryptPassword(request.param("password"));
        Map<String, String> student = AccountApi.check("sno", request.param("sno"), "pwd", password);
        if (student == null) {
            return StandInServer.Reply.json("{\"status\":401,\"msg\":\"用户名或密码错误\"}");
        }
        return StandInServer.ok(AccountApi.userInfo(student, "X_"));
    }

    /** The login page's form post: a page whose script hands the encrypted record to the app's token.login. */
    private static StandInServer.Reply webLogin(StandInServer.Request request) throws IOException {
        Map<String, String> student = AccountApi.check("sno", request.param("sno"), "pwd", request.param("pwd"));
        String body;
        if (student == null) {
            body = "<p>用户名或密码错误</p>";
        } else {
            byte[] record = AccountApi.userInfo(student).getBytes(StandardCharsets.UTF_8);
            String enc = Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", "YOUR_TOKEN_KEY16", "YOUR_TOKEN_IV_16", record));
            body = "<script>token.login(\"" + enc + "\")</script>";
        }
        return StandInServer.Reply.bytes("text/html; charset=utf-8", ("<html><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Reply libraryPassword(StandInServer.Request request) throws IOException {
        Map<String, String> student = AccountApi.student("cardno", request.param("cardno"));
        return student == null ? StandInServer.Reply.notFound()
                : StandInServer.Reply.text(student.get("lib_pwd"));
    }

    /** Binds an academic-office account to a card: {"code":0,"data":1} once the number and password check out. */
    private static StandInServer.Reply bindSno(StandInServer.Request request) throws IOException {
        if (AccountApi.student("cardno", request.param("cardno")) == null) {
            return StandInServer.Reply.json("{\"code\":2,\"data\":0,\"msg\":\"校园卡号不存在\"}");
        }
        if (AccountApi.check("sno", request.param("sno"), "pwd", request.param("sno_password")) == null) {
            return StandInServer.Reply.json("{\"code\":1,\"data\":0,\"msg\":\"学号或密码错误\"}");
        }
        return StandInServer.Reply.json("{\"code\":0,\"data\":1,\"msg\":\"ok\"}");
    }

    private static StandInServer.Reply calendarWeek(StandInServer.Request request) throws IOException {
        Map<String, String> term = HomeApi.currentTerm();
        if (term == null) {
            return StandInServer.Reply.json("{\"errCode\":1,\"errMsg\":\"NO_TERM\"}");
        }
        return StandInServer.Reply.json("{\"errCode\":0,\"data\":{\"term\":" + StandInServer.quote(term.get("term"))
                + ",\"week\":" + HomeApi.week(term) + "}}");
    }

    /** The newest splash record (highest version) of data/splash.tsv. */
    static Map<String, String> splash() throws IOException {
        List<Map<String, String>> rows = StandInServer.table("splash.tsv");
        Map<String, String> newest = rows.get(0);
        for (Map<String, String> row : rows) {
            if (Integer.parseInt(row.get("version")) > Integer.parseInt(newest.get("version"))) {
                newest = row;
            }
        }
        return newest;
    }

    static StandInServer.Reply splashConfig(StandInServer.Request request) throws IOException {
        Map<String, String> splash = splash();
        Map<String, String> term = HomeApi.currentTerm();
        return StandInServer.Reply.json("{\"start_url\":" + StandInServer.quote(splash.get("start_url"))
                + ",\"jwc_bjkb_jskb_xnxq\":" + StandInServer.quote(term == null ? "" : term.get("term"))
                + ",\"jwc_kebiao_week_toast\":\"\",\"bus_square_toast\":" + StandInServer.quote(splash.get("bus_square_toast"))
                + ",\"splash_name\":" + StandInServer.quote(splash.get("name"))
                + ",\"splash_end\":" + StandInServer.quote(splash.get("ext")) + "}");
    }

    /** "version,first day,last day" of the newest splash image, the window in which the splash screen shows it. */
    static StandInServer.Reply splashVersion(StandInServer.Request request) throws IOException {
        Map<String, String> splash = splash();
        return StandInServer.Reply.text(splash.get("version") + "," + splash.get("begin") + "," + splash.get("end"));
    }
}
