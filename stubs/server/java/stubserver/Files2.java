/*
 * Part of the stand-in for the app's servers: everything that is not the JSON API. Chapter indexes
 * (req3.php, reqmm.php) in the reader's container format, cover and page images, ext scripts,
 * uploads, small web pages (articles, help, the agreements, e-mail activation, standby-site chapters, H5 payment),
 * app packages, stats and crash reports.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;

class Files2 {
    static final int PAGES = 3;

    static Store store() {
        return StubServer.store;
    }

    static String pageUrl(int mid, int cid, int n) {
        return "http://down" + (mid % 10) + ".comics-host.example:8000/pics/" + mid + "/" + cid + "/" + n + ".jpg";
    }

    /**
     * A chapter index: "VER1", the length of the encrypted block in 8 hex digits, the block (magic
     * "AKUB", then a zip holding index.dat, XORed with the key cid/mid little-endian), then the
     * gzip'd extra JSON that the reader merges into the index.
     */
    static Reply index(String path, Map<String, String> q) throws Exception {
        boolean mm = path.endsWith("/reqmm.php");
        Store s = store();
        int mid = parse(q.get("mid")), cid = parse(q.get("cid"));
        Store.Comic c = s.comics.get(mid);
        Store.Chapter ch = c == null ? null : c.chapter(cid);
        if (ch == null) {
            return StubServer.text(404, "no such chapter");
        }
        Store.User u = s.byKey(Js.o("userkey", q.containsKey("userkey") ? q.get("userkey") : ""));
        boolean bought = s.owns(u, mid, cid);
        if (!bought && !path.endsWith("/req3.php")) {
            return StubServer.text(403, "chapter not bought");
        }
        JSONObject body;
        Object extra;
        if (mm) {
            body = Js.o("res_l", Js.o("file", cid + "_l.mp4", "size", 0), "res_h", Js.o("file", cid + "_h.mp4", "size", 0));
            extra = Js.a(List.of("http://vod.comicsite.example:8000/mm/" + mid + "/" + cid));
        } else if (path.endsWith("/reqmmh5.php")) {
            // the H5 reader: the page to show, as "file" under the first server of the extra list
            body = Js.o("file", "h5/" + mid + "/" + cid + ".html");
            extra = Js.a(List.of(StubServer.WEB));
        } else {
            JSONArray pics = new JSONArray();
            JSONArray urls = new JSONArray();
            JSONArray clip = new JSONArray();
            for (int i = 0; i < PAGES; i++) {
                pics.put((i + 1) + ".jpg");
                // each picture's clip is the whole picture, by its file's size: the reader turns pages by the clips
                BufferedImage img = ImageIO.read(new File(s.dir, "img/" + mid + "/" + cid + "/" + (i + 1) + ".jpg"));
                clip.put(Js.o("l", 0, "t", 0, "r", img.getWidth(), "b", img.getHeight(), "pic", i));
                if (bought) {
                    urls.put(Js.o("picno", i, "url", pageUrl(mid, cid, i + 1), "refer", "", "urltype", 0));
                }
            }
            // a chapter not bought yet: "pay" set, its page names but no address to fetch them from
            body = bought ? Js.o("idxver", 5, "pay", 0, "userid", u == null ? 0 : u.uid, "pics", pics, "clip", clip,
                    "resbklist", Js.a(List.of("res.comicsite.example:8000/pics")))
                    : Js.o("idxver", 5, "pay", 1, "userid", u == null ? 0 : u.uid, "pics", pics, "clip", clip, "donotuseresbk", 1);
            extra = Js.o("urls", urls);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zo = new ZipOutputStream(zip)) {
            zo.putNextEntry(new ZipEntry("index.dat"));
            zo.write(body.toString().getBytes(StandardCharsets.UTF_8));
            zo.closeEntry();
        }
        byte[] z = zip.toByteArray();
        byte[] key = {(byte) cid, (byte) (cid >> 8), (byte) (cid >> 16), (byte) (cid >> 24),
                (byte) mid, (byte) (mid >> 8), (byte) (mid >> 16), (byte) (mid >> 24)};
        byte[] block = new byte[z.length + 4];
        block[0] = 0x41;
        block[1] = 0x4b;
        block[2] = 0x55;
        block[3] = 0x42;
        for (int i = 0; i < z.length; i++) {
            block[i + 4] = (byte) (z[i] ^ key[i % 8]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("VER1" + String.format("%08X", block.length)).getBytes(StandardCharsets.US_ASCII));
        out.write(block);
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(extra.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", out.toByteArray());
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static Reply image(File f) {
        byte[] data = StubServer.readFile(f);
        return data == null ? StubServer.text(404, "no image") : new Reply(200, "image/jpeg", data);
    }

    static Reply route(String host, String path, Map<String, String> q, Map<String, String> form, byte[] body, String ctype) throws Exception {
        Store s = store();
        String[] p = path.split("/");
        if (path.endsWith("/bugreport.php")) {
            s.crashes.add(q + " " + form.keySet());
            StubServer.log("crash report " + q);
            return StubServer.json(Js.ok());
        }
        if (path.endsWith("/s4.php")) {
            // a gzip'd JSON array of events, each named by its "_act"
            byte[] json = StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            JSONArray events = new JSONArray(new String(json, StandardCharsets.UTF_8));
            List<String> acts = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                acts.add(events.optJSONObject(i) == null ? "?" : events.optJSONObject(i).optString("_act"));
            }
            s.stats++;
            StubServer.log("stats " + events.length() + " events: " + String.join(", ", acts));
            return StubServer.json(Js.ok());
        }
        if (path.startsWith("/ext/") && path.endsWith(".ext")) {
            byte[] data = StubServer.readFile(new File(s.dir, "ext/" + new File(path).getName()));
            return data == null ? StubServer.text(404, "no script") : new Reply(200, "text/plain; charset=utf-8", data);
        }
        if (p.length == 3 && (p[1].equals("help") || p[1].equals("info"))) {
            byte[] data = StubServer.readFile(new File(s.dir, p[1] + "/" + new File(p[2]).getName()));
            return data == null ? StubServer.text(404, "no page") : new Reply(200, "text/html; charset=utf-8", data);
        }
        if (p.length >= 3 && p[1].equals("logo")) {
            return image(new File(s.dir, "img/" + parse(p[2]) + "/cover.jpg"));
        }
        if (p.length >= 5 && p[p.length - 4].equals("pics")) {
            return image(new File(s.dir, "img/" + parse(p[p.length - 3]) + "/" + parse(p[p.length - 2]) + "/"
                    + parse(p[p.length - 1].replaceAll("\\..*$", "")) + ".jpg"));
        }
        if (p.length == 3 && p[1].equals("img")) {
            return image(new File(s.dir, "img/" + new File(p[2]).getName()));
        }
        if (p.length == 3 && p[1].equals("apk")) {
            JSONObject app = s.findIn("apps", "appid", parse(p[2].replace(".apk", "")));
            return app == null ? StubServer.text(404, "no app") : new Reply(200, "application/octet-stream", apk(app));
        }
        if (p.length == 3 && p[1].equals("upload")) {
            byte[] data = s.uploads.get(parse(p[2].replace(".jpg", "")));
            return data == null ? StubServer.text(404, "no upload") : new Reply(200, "image/jpeg", data);
        }
        if (path.endsWith("_upload.php") || path.endsWith("/user_uploadhead.php") || path.endsWith("/upload_banner.php")) {
            return upload(path, multipart(body, ctype));
        }
        if (p.length == 3 && p[1].equals("article")) {
            Store.Article a = s.articles.get(parse(p[2].replace(".html", "")));
            return a == null ? StubServer.text(404, "no article") : StubServer.html(articlePage(a.title, a.content));
        }
        if (path.equals("/activate")) {
            Integer uid = s.activations.remove(q.get("key"));
            if (uid == null) {
                return StubServer.html("<html><body>激活链接无效</body></html>");
            }
            s.users.get(uid).activated = true;
            return StubServer.html("<html><body>邮箱已激活</body></html>");
        }
        if (p.length == 4 && p[1].equals("read")) {
            JSONObject os = s.findIn("outside", "osmid", parse(p[2]));
            if (os == null) {
                return StubServer.text(404, "no chapter");
            }
            StringBuilder sb = new StringBuilder("<html><body><h3>" + os.optString("name") + "</h3>");
            for (int i = 1; i <= PAGES; i++) {
                sb.append("<img src=\"").append(pageUrl(os.optInt("pages_of"), 1, i)).append("\"/>");
            }
            return StubServer.html(sb.append("</body></html>").toString());
        }
        if (p.length == 4 && p[1].equals("h5")) {
            Store.Comic c = s.comics.get(parse(p[2]));
            if (c == null) {
                return StubServer.text(404, "no chapter");
            }
            StringBuilder sb = new StringBuilder("<html><body><h3>" + c.name + "</h3>");
            for (int i = 1; i <= PAGES; i++) {
                sb.append("<img src=\"").append(pageUrl(c.mid, parse(p[3].replace(".html", "")), i)).append("\"/>");
            }
            return StubServer.html(sb.append("</body></html>").toString());
        }
        if (p.length == 3 && p[1].equals("pay")) {
            Store.Order o = s.orders.get(parse(p[2].replace(".html", "")));
            return o == null ? StubServer.text(404, "no order")
                    : StubServer.html("<html><body>订单 " + o.id + "：" + (o.state == 1 ? "已支付" : "待支付") + "</body></html>");
        }
        return StubServer.text(404, "not found: " + host + path);
    }

    /** An app's package: a zip with its manifest, filled up to the size the app lists give. */
    static byte[] apk(JSONObject app) throws Exception {
        byte[] zip = new byte[0];
        for (int fill = 0; zip.length != app.optInt("size"); fill += app.optInt("size") - zip.length) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zo = new ZipOutputStream(out)) {
                zo.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zo.write(("<manifest package=\"" + app.optString("package") + "\" versionCode=\"" + app.optInt("vercode") + "\" versionName=\""
                        + app.optString("vername") + "\"/>").getBytes(StandardCharsets.UTF_8));
                CRC32 crc = new CRC32();
                crc.update(new byte[fill]);
                ZipEntry filler = new ZipEntry("assets/fill");
                filler.setMethod(ZipEntry.STORED);
                filler.setSize(fill);
                filler.setCrc(crc.getValue());
                zo.putNextEntry(filler);
                zo.write(new byte[fill]);
            }
            zip = out.toByteArray();
        }
        return zip;
    }

    static String articlePage(String title, String content) {
        return "<html><head><meta charset=\"utf-8\"/></head><body><h2>" + title + "</h2><p>"
                + content.replaceAll("\\[img\\](\\d+)\\[/img\\]", "<img src=\"" + StubServer.IMG + "/upload/$1.jpg\"/>")
                + "</p></body></html>";
    }

    static Reply upload(String path, Map<String, Object> parts) {
        Store s = store();
        Store.User u = s.byKey(Js.o("userkey", String.valueOf(parts.get("userkey"))));
        byte[] file = (byte[]) parts.get("file");
        if (u == null) {
            return path.endsWith("/user_uploadhead.php") ? StubServer.text(200, "") : StubServer.json(Js.err(201, "未登录"));
        }
        if (file == null || file.length == 0) {
            return path.endsWith("/user_uploadhead.php") ? StubServer.text(200, "") : StubServer.json(Js.err(3, "没有文件"));
        }
        int pid = s.nextUpload++;
        s.uploads.put(pid, file);
        String url = StubServer.IMG + "/upload/" + pid + ".jpg";
        StubServer.log("upload " + path + ": " + file.length + " bytes -> " + url);
        if (path.endsWith("/user_uploadhead.php")) {
            u.head = url;
            return StubServer.text(200, url);
        }
        if (path.endsWith("/upload_banner.php")) {
            u.banner = url;
            return StubServer.json(Js.o("ret", 0, "url", url));
        }
        return StubServer.json(Js.o("ret", 0, "pid", pid, "pic", url, "pic_thumb", url, "md5", String.valueOf(parts.get("md5")), "webp", 0));
    }

    /** Fields of a multipart/form-data body: text values as strings, the file as bytes. */
    static Map<String, Object> multipart(byte[] body, String ctype) {
        Map<String, Object> m = new HashMap<>();
        int b = ctype.indexOf("boundary=");
        if (b < 0) {
            return m;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + ctype.substring(b + 9).trim();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            m.put(name, part.substring(0, h).contains("filename=") ? raw : new String(raw, StandardCharsets.UTF_8));
        }
        return m;
    }
}
