package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-in's account-safety endpoints: real-name certification (is an ID number free, the three photos,
 * submitting them for review) and changing the login password. Changing the bound phone and the pay
 * password are AccountApi's (User/bindTEL, User/setPayPWD).
 * A user's submitted certification is kept in the user as "audit_info" {sidno, realname, cardphoto1,
 * cardphoto2, cameraphoto} (photo paths, "" until uploaded), the photos' JPEG bytes (base64) in "audit_jpegs".
 */
final class SafeApi {
    private static final String PHOTO_DIR = "uploads/audit/";

    private SafeApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        // whether an ID number is free: no other user holds it or has submitted it; success is a boolean here
        server.route("/index.php/UserAudit/iduse", request -> {
            JSONObject body = request.json();
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Response.json(new JSONObject().put("success", false).put("message", "登录超时，请重新登录"));
            }
            String idno = body.optString("IDNO");
            synchronized (backend) {
                for (JSONObject other : backend.users) {
                    JSONObject info = other.optJSONObject("audit_info");
                    if (other != user && (idno.equalsIgnoreCase(other.optString("IDNO"))
                            || info != null && idno.equalsIgnoreCase(info.optString("sidno")))) {
                        return Response.json(new JSONObject().put("success", false).put("message", "该身份证号已被使用"));
                    }
                }
            }
            return Response.json(new JSONObject().put("success", true).put("message", "身份证号可以使用"));
        });

        // one certification photo: the raw JPEG, the user and the field named by headers
        server.route("/index.php/UserAudit", request -> {
            JSONObject user = backend.userBySession(request.header("User-Session"));
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            String field = String.valueOf(request.header("Data-Field")).toLowerCase();
            if (!field.matches("cardphoto1|cardphoto2|cameraphoto")) {
                return Backend.fail(-2, "未知的照片类型");
            }
            byte[] jpeg = request.body;
            if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8 || (jpeg[2] & 0xff) != 0xff) {
                return Backend.fail(-3, "请上传JPEG格式的照片");
            }
            String name = request.header("User-Real-Name");
            synchronized (backend) {
                info(user).put("sidno", String.valueOf(request.header("User-CardNo")))
                        .put("realname", name == null ? "" : new String(Base64.getDecoder().decode(name), StandardCharsets.UTF_8))
                        .put(field, PHOTO_DIR + user.getInt("id") + "/" + field + ".jpg");
                jpegs(user).put(field, Base64.getEncoder().encodeToString(jpeg));
            }
            return Backend.ok("上传成功");
        });

        // a certification photo as the app shows it
        server.routePrefix("/" + PHOTO_DIR, request -> {
            String[] parts = request.path.substring(PHOTO_DIR.length() + 1).split("/");
            JSONObject user = backend.userById(Integer.parseInt(parts[0]));
            String jpeg = user == null ? "" : jpegs(user).optString(parts[1].replace(".jpg", ""));
            if (jpeg.isEmpty()) {
                return Response.json(404, new JSONObject().put("success", -404).put("message", "no such photo"));
            }
            return Response.bytes("image/jpeg", Base64.getDecoder().decode(jpeg));
        });

        // what the user submitted; with all three photos it goes into review (audit 1)
        server.route("/index.php/UserAudit/Valid", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            synchronized (backend) {
                JSONObject info = info(user);
                for (String field : new String[]{"cardphoto1", "cardphoto2", "cameraphoto"}) {
                    if (info.getString(field).isEmpty()) {
                        return Backend.fail(-2, "请上传身份证正反面及手持身份证照片");
                    }
                }
                if (user.optInt("audit") == 0 || user.optInt("audit") == 3) {
                    user.put("audit", 1);
                }
                return Response.json(new JSONObject().put("success", 0).put("message", "已提交审核").put("data", info));
            }
        });

        // a new login password for the old one; the user's sessions end
        server.route("/index.php/User/pwd", request -> {
            JSONObject body = request.json();
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            if (!body.optString("old_password").equals(user.optString("password"))) {
                return Backend.fail(-2, "原始密码不正确");
            }
            user.put("password", body.optString("new_password"));
            backend.endSessions(user);
            return Backend.ok("密码修改成功，请重新登录");
        });
    }

    private static JSONObject info(JSONObject user) throws Exception {
        JSONObject info = user.optJSONObject("audit_info");
        if (info == null) {
            info = new JSONObject().put("sidno", "").put("realname", "")
                    .put("cardphoto1", "").put("cardphoto2", "").put("cameraphoto", "");
            user.put("audit_info", info);
        }
        return info;
    }

    private static JSONObject jpegs(JSONObject user) throws Exception {
        JSONObject jpegs = user.optJSONObject("audit_jpegs");
        if (jpegs == null) {
            jpegs = new JSONObject();
            user.put("audit_jpegs", jpegs);
        }
        return jpegs;
    }
}
