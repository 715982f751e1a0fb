// Stands in for the app's own backend server: the in-memory state and the reply of every endpoint.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {
    static class User {
        String rpid, phone, pwd, username = "", sex = "", portrait = "", job = "", city = "", industry = "", company = "",
                location = "", signature = "", tags = "", idcardnum = "", regid = "", token = "";
        int rpvalue, lastrp, starnum, auth, cons;
        boolean allowdyn = true, allowmsg = true, online;
        List<String> files = new ArrayList<String>();
    }

    static class Group {
        int id;
        String owner, name;
        Group(int id, String owner, String name) { this.id = id; this.owner = owner; this.name = name; }
    }

    /** A mutual relation; ra is the group a files b under, rb the group b files a under. */
    static class Rel {
        String a, b;
        int ra, rb;
    }

    static class Req {
        int id, type;
        String from, to, content, state = "pending";
    }

    static class Reply {
        int id;
        String rpid, tar, content, time;
        boolean anon;
    }

    /** A dynamic (tar null) or a comment (evaluation) on tar. */
    static class Post {
        int id, rate;
        String rpid, tar, content, date, time;
        long at = System.currentTimeMillis();
        boolean anon, priv;
        List<String> images = new ArrayList<String>();
        List<Reply> replies = new ArrayList<Reply>();
        Set<String> likes = new LinkedHashSet<String>();
    }

    static class Need {
        int id;
        String rpid, title, industry, city, content, date, time, groupchatid = "";
        Set<String> members = new LinkedHashSet<String>();
    }

    final String base;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> codes = new HashMap<String, String>();
    final List<Group> groups = new ArrayList<Group>();
    final List<Rel> rels = new ArrayList<Rel>();
    final List<Req> reqs = new ArrayList<Req>();
    final Set<String> follows = new HashSet<String>(), hires = new HashSet<String>();
    final List<Post> dyns = new ArrayList<Post>(), cmts = new ArrayList<Post>();
    final List<Need> needs = new ArrayList<Need>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>(), invitations = new ArrayList<Map<String, String>>();
    final JSONObject sysmsg = new JSONObject();
    final Random rnd = new Random();
    String version, apkUrl;
    int seq = 100, gseq = 5, useq = 1;

    Store(String base) {
        this.base = base;
    }

    void seed(String adUrl) {
        String[] names = {"未定义", "顾问", "客户", "同事", "朋友"};
        for (int i = 0; i < names.length; i++) groups.add(new Group(i, null, names[i]));
        JSONArray sub = new JSONArray();
        sub.add(new JSONObject().fluentPut("subid", "1").fluentPut("sublink", adUrl).fluentPut("subtitle", "近期活动"));
        sysmsg.fluentPut("image", adUrl).fluentPut("link", adUrl).fluentPut("msgid", "a0002m").fluentPut("submsg", sub);
    }

    static String param(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static int toInt(String v, int d) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return d;
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject ret(String r) {
        return new JSONObject().fluentPut("ret", r);
    }

    static JSONObject ret(boolean ok) {
        return ret(ok ? "0" : "1");
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    String name(String rpid) {
        User u = rpid == null ? null : users.get(rpid);
        return u == null ? "" : u.username;
    }

    Rel rel(String x, String y) {
        for (Rel r : rels) if (r.a.equals(x) && r.b.equals(y) || r.a.equals(y) && r.b.equals(x)) return r;
        return null;
    }

    Rel relate(String x, String y) {
        Rel r = rel(x, y);
        if (r == null) {
            r = new Rel();
            r.a = x;
            r.b = y;
            rels.add(r);
        }
        return r;
    }

    /** The group x files y under (0 when none). */
    int role(String x, String y) {
        Rel r = rel(x, y);
        return r == null ? 0 : r.a.equals(x) ? r.ra : r.rb;
    }

    static void setRole(Rel r, String x, int g) {
        if (r.a.equals(x)) r.ra = g;
        else r.rb = g;
    }

    static String other(Rel r, String x) {
        return r.a.equals(x) ? r.b : r.a;
    }

    List<String> related(String x) {
        List<String> l = new ArrayList<String>();
        for (Rel r : rels) if (r.a.equals(x) || r.b.equals(x)) l.add(other(r, x));
        return l;
    }

    List<Group> groupsOf(String owner) {
        List<Group> l = new ArrayList<Group>();
        for (Group g : groups) if (g.owner == null || g.owner.equals(owner)) l.add(g);
        return l;
    }

    String gname(String owner, int id) {
        for (Group g : groupsOf(owner)) if (g.id == id) return g.name;
        return "";
    }

    static String approvedState(int state) {
        return state == 2 ? "2" : "0";
    }

    JSONObject info(User u) {
        return new JSONObject().fluentPut("rpid", u.rpid).fluentPut("portrait", u.portrait).fluentPut("rpvalue", u.rpvalue)
                .fluentPut("starnum", u.starnum).fluentPut("username", u.username).fluentPut("authenticated", approvedState(u.auth))
                .fluentPut("consultant", approvedState(u.cons)).fluentPut("job", u.job).fluentPut("city", u.city).fluentPut("industry", u.industry)
                .fluentPut("company", u.company).fluentPut("tags", u.tags).fluentPut("signature", u.signature);
    }

    JSONObject mine(User u) {
        return info(u).fluentPut("authenticated", u.auth).fluentPut("consultant", u.cons).fluentPut("location", u.location)
                .fluentPut("sex", u.sex).fluentPut("token", u.token).fluentPut("allowdynmiac", u.allowdyn)
                .fluentPut("allowdynamic", u.allowdyn).fluentPut("allowmessage", u.allowmsg);
    }

    JSONObject brief(User u) {
        return new JSONObject().fluentPut("rpid", u.rpid).fluentPut("username", u.username).fluentPut("portrait", u.portrait)
                .fluentPut("job", u.job).fluentPut("city", u.city).fluentPut("industry", u.industry)
                .fluentPut("consultant", u.cons == 2).fluentPut("rpvalue", u.rpvalue);
    }

    JSONObject ubean(User u) {
        return new JSONObject().fluentPut("rpid", u.rpid).fluentPut("name", u.username).fluentPut("portrait", u.portrait)
                .fluentPut("consultant", u.cons == 2);
    }

    boolean sees(User v, Post d) {
        if (d.priv) return v != null && v.rpid.equals(d.rpid);
        return users.get(d.rpid).allowdyn || v != null && (v.rpid.equals(d.rpid) || rel(v.rpid, d.rpid) != null
                || follows.contains(v.rpid + ">" + d.rpid));
    }

    JSONObject dyn(Post d, User v) {
        User a = users.get(d.rpid);
        String vr = v == null ? "" : v.rpid;
        JSONArray rs = new JSONArray();
        for (Reply r : d.replies) {
            rs.add(new JSONObject().fluentPut("replyid", "" + r.id).fluentPut("replycontent", r.content).fluentPut("replyrpid", r.rpid)
                    .fluentPut("replyusername", name(r.rpid)).fluentPut("targetrpid", r.tar).fluentPut("targetusername", name(r.tar)));
        }
        return new JSONObject().fluentPut("dynamicid", d.id).fluentPut("rpid", a.rpid).fluentPut("portrait", a.portrait)
                .fluentPut("username", a.username).fluentPut("job", a.job).fluentPut("company", a.company).fluentPut("industry", a.industry)
                .fluentPut("authenticated", approvedState(a.auth)).fluentPut("consultant", approvedState(a.cons)).fluentPut("content", d.content)
                .fluentPut("date", d.date).fluentPut("time", d.time).fluentPut("likenum", d.likes.size()).fluentPut("replynum", d.replies.size())
                .fluentPut("likedynamic", d.likes.contains(vr) ? "Y" : "N").fluentPut("follow", follows.contains(vr + ">" + a.rpid) ? "Y" : "N")
                .fluentPut("relationship", rel(vr, a.rpid) != null ? "Y" : "N").fluentPut("isAnonymous", "" + d.anon)
                .fluentPut("illustrations", d.images).fluentPut("replies", rs);
    }

    JSONObject cmt(Post c) {
        User a = users.get(c.rpid);
        int count = 0, role = role(c.tar, c.rpid);
        for (Post x : cmts) if (x.rpid.equals(c.rpid) && x.tar.equals(c.tar)) count++;
        JSONArray rs = new JSONArray();
        for (Reply r : c.replies) {
            rs.add(new JSONObject().fluentPut("replyid", "" + r.id).fluentPut("replyname", name(r.rpid)).fluentPut("replyContent", r.content)
                    .fluentPut("replyrpid", r.rpid).fluentPut("targetpid", r.tar).fluentPut("targetname", name(r.tar)).fluentPut("createtime", r.time));
        }
        JSONObject body = new JSONObject().fluentPut("commentid", "" + c.id).fluentPut("date", c.date).fluentPut("time", c.time)
                .fluentPut("isAnonymous", c.anon).fluentPut("comment", c.content).fluentPut("images", c.images).fluentPut("reply", rs);
        return new JSONObject().fluentPut("commentid", "" + c.id).fluentPut("commentcount", count).fluentPut("rpid", a.rpid)
                .fluentPut("name", c.anon ? "匿名用户" : a.username).fluentPut("portrait", c.anon ? "" : a.portrait).fluentPut("job", a.job)
                .fluentPut("consultant", a.cons == 2 ? "Y" : "N").fluentPut("authenticated", a.auth == 2 ? "Y" : "N")
                .fluentPut("role", role == 0 ? "" : gname(c.tar, role)).fluentPut("content", new JSONArray().fluentAdd(body));
    }

    JSONObject need(Need d, User v) {
        return new JSONObject().fluentPut("needid", d.id).fluentPut("title", d.title).fluentPut("industry", d.industry).fluentPut("city", d.city).fluentPut("date", d.date)
                .fluentPut("time", d.time).fluentPut("content", d.content).fluentPut("publisher", d.rpid).fluentPut("groupchatid", d.groupchatid)
                .fluentPut("relationship", v != null && rel(v.rpid, d.rpid) != null);
    }

    static <T> List<T> page(List<T> l, int index) {
        int from = Math.max(0, index - 1) * 10;
        return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + 10));
    }

    Post find(List<Post> l, String id) {
        for (Post d : l) if (("" + d.id).equals(id)) return d;
        return null;
    }

    boolean dropReply(List<Post> l, String id, String rpid) {
        for (Post d : l) {
            for (Reply r : d.replies) {
                if (("" + r.id).equals(id) && (rpid.isEmpty() || r.rpid.equals(rpid))) return d.replies.remove(r);
            }
        }
        return false;
    }

    Reply reply(String rpid, String tar, String content, boolean anon) {
        Reply r = new Reply();
        r.id = seq++;
        r.rpid = rpid;
        r.tar = tar;
        r.content = content;
        r.anon = anon;
        r.time = now("yyyy-MM-dd HH:mm:ss");
        return r;
    }

    boolean mayEvaluate(String rpid, String tar) {
        for (Post c : cmts) {
            if (c.rpid.equals(rpid) && c.tar.equals(tar) && System.currentTimeMillis() - c.at < 7L * 24 * 3600 * 1000) return false;
        }
        return true;
    }

    /** Renpin from the ratings received: each rated comment adds rate*20, an unrated one 10; stars are the mean rate. */
    void recompute(User t) {
        int sum = 0, rated = 0, value = 0;
        for (Post c : cmts) {
            if (!c.tar.equals(t.rpid)) continue;
            value += c.rate > 0 ? c.rate * 20 : 10;
            if (c.rate > 0) {
                sum += c.rate;
                rated++;
            }
        }
        t.lastrp = t.rpvalue;
        t.rpvalue = Math.min(1000, value);
        t.starnum = rated == 0 ? 0 : Math.round((float) sum / rated);
    }

    /** Mean rating (as 0..100) t got from those t files under the group (-1: from everyone). */
    int dim(User t, int group) {
        int sum = 0, k = 0;
        for (Post c : cmts) {
            if (c.tar.equals(t.rpid) && c.rate > 0 && (group < 0 || role(t.rpid, c.rpid) == group)) {
                sum += c.rate;
                k++;
            }
        }
        return k == 0 ? 0 : sum * 20 / k;
    }

    static boolean set(User u, String col, String v) {
        switch (col) {
            case "real_Name": case "name": u.username = v; break;
            case "occupation": case "job": u.job = v; break;
            case "company": u.company = v; break;
            case "address": case "location": u.location = v; break;
            case "motto": case "signature": u.signature = v; break;
            case "sex": u.sex = v; break;
            case "area": case "city": u.city = v; break;
            case "trade": case "industry": u.industry = v; break;
            case "tag": case "tags": u.tags = v; break;
            case "ava_img": case "portrait": u.portrait = v; break;
            default: return false;
        }
        return true;
    }

    /** The reply to one call; null for an unknown endpoint. */
    JSONObject handle(String path, Map<String, String> p, Map<String, String> fileMap) {
        List<String> files = new ArrayList<String>(fileMap.values());
        User me = users.get(param(p, "rpid")), t = users.get(param(p, "tarpid"));
        JSONArray a = new JSONArray();
        switch (path) {
            case "msget/base/login": {
                User u = byPhone(param(p, "phonenum"));
                if (u == null || !u.pwd.equalsIgnoreCase(param(p, "loginpwd"))) return ret(false);
                u.online = true;
                u.token = UUID.randomUUID().toString();
                return ret(true).fluentPut("data", new JSONObject().fluentPut("list", mine(u)));
            }
            case "msget/base/registerdevice":
                if (me != null) me.regid = param(p, "registrationid");
                return ret(me != null);
            case "msget/base/logout": {
                User u = byPhone(param(p, "phonenum"));
                if (u != null) {
                    u.online = false;
                    u.regid = "";
                }
                return ret(u != null);
            }
            case "msget/base/getcode":
            case "msget/base/getcode/do": {
                String phone = param(p, "phonenum");
                if (phone.isEmpty()) return ret(false);
                codes.put(phone, String.format("%06d", rnd.nextInt(1000000)));
                return ret(true);
            }
            case "msget/base/verifycode": {
                String c = codes.get(param(p, "phonenum"));
                return ret(c != null && c.equals(param(p, "code")) ? "0" : "failure");
            }
            case "msget/base/sign/verifyphonenum":
                return ret(byPhone(param(p, "phonenum")) != null);
            case "msget/base/sign/newuser": {
                String phone = param(p, "phonenum");
                if (phone.isEmpty() || param(p, "password").isEmpty() || byPhone(phone) != null) return ret(false);
                User u = new User();
                u.rpid = String.format("a%05d", useq++);
                u.phone = phone;
                u.pwd = param(p, "password");
                u.username = param(p, "name");
                u.job = param(p, "job");
                u.industry = param(p, "industry");
                u.city = param(p, "city");
                if (!files.isEmpty()) u.portrait = files.get(0);
                users.put(u.rpid, u);
                return ret(true).fluentPut("rpid", u.rpid);
            }
            case "msget/base/modifypwd": {
                String phone = param(p, "phonenum"), c = codes.get(phone);
                User u = byPhone(phone);
                if (u == null || c == null || !c.equals(param(p, "code")) || param(p, "newpassword").isEmpty()) return ret(false);
                u.pwd = param(p, "newpassword");
                codes.remove(phone);
                return ret(true);
            }
            case "msget/user/getstate":
                if (me == null) return ret(false);
                return ret(true).fluentPut("authenticated", me.auth).fluentPut("consultant", me.cons);
            case "msget/base/setinfo": {
                if (me != null) return ret(set(me, param(p, "vcolname"), param(p, "vcolvalue")));
                User u = null;
                for (User x : users.values()) if (!param(p, "token").isEmpty() && x.token.equals(param(p, "token"))) u = x;
                if (u == null) return ret(false);
                for (String k : new String[]{"name", "sex", "city", "industry", "job", "company", "location", "signature", "tags"}) {
                    if (p.containsKey(k)) set(u, k, param(p, k));
                }
                if (fileMap.containsKey("portrait")) u.portrait = fileMap.get("portrait");
                return ret(true);
            }
            case "msget/base/settxImg":
                if (me == null || files.isEmpty()) return ret(false);
                me.portrait = files.get(0);
                return ret(true);
            case "msget/base/authentication":
                if (me == null || param(p, "idcardnum").isEmpty()) return ret(false);
                me.idcardnum = param(p, "idcardnum");
                me.files.addAll(files);
                if (me.auth != 2) me.auth = 1;
                return ret(true);
            case "msget/base/upgrade":
                if (me == null || files.isEmpty()) return ret(false);
                me.files.addAll(files);
                if (me.cons != 2) me.cons = 1;
                return ret("success");
            case "msget/user/visit":
                if (t == null) return ret(false);
                return info(t).fluentPut("ret", "0").fluentPut("follow", me != null && follows.contains(me.rpid + ">" + t.rpid))
                        .fluentPut("relationship", me != null && rel(me.rpid, t.rpid) != null)
                        .fluentPut("hire", me != null && hires.contains(me.rpid + ">" + t.rpid))
                        .fluentPut("userrole", me == null ? 0 : role(me.rpid, t.rpid)).fluentPut("myrole", me == null ? 0 : role(t.rpid, me.rpid))
                        .fluentPut("allowmessage", t.allowmsg);
            case "msget/user/info":
                return me == null ? ret(false) : info(me).fluentPut("ret", "0");
            case "msget/base/nearby": {
                List<User> l = new ArrayList<User>();
                l.addAll(users.values());
                if (me != null) {
                    final String city = me.city;
                    Collections.sort(l, (x, y) -> Boolean.compare(!x.city.equals(city), !y.city.equals(city)));
                }
                for (User u : page(l, toInt(param(p, "pageIndex"), 1))) a.add(info(u));
                return ret(true).fluentPut("data", new JSONObject().fluentPut("list", a));
            }
            case "msget/user/dynamiclist":
            case "msget/user/dynamic": {
                boolean one = path.endsWith("dynamic");
                if (one && t == null) return ret(false);
                int before = toInt(param(p, "dynamicid"), Integer.MAX_VALUE);
                List<Post> l = new ArrayList<Post>();
                for (int i = dyns.size() - 1; i >= 0; i--) {
                    Post d = dyns.get(i);
                    if (sees(me, d) && (!one || d.rpid.equals(t.rpid) && d.id < before)) l.add(d);
                }
                for (Post d : page(l, one ? 1 : toInt(param(p, "pageIndex"), 1))) a.add(dyn(d, me));
                return ret(true).fluentPut(one ? "dynamic" : "dynamiclist", a);
            }
            case "msget/dynamic/post": {
                if (me == null || param(p, "content").isEmpty() && files.isEmpty()) return ret(false);
                Post d = new Post();
                d.id = seq++;
                d.rpid = me.rpid;
                d.content = param(p, "content");
                d.priv = "1".equals(param(p, "isprivate"));
                d.images.addAll(files);
                d.date = now("yyyy-MM-dd");
                d.time = now("HH:mm:ss");
                dyns.add(d);
                return ret(true);
            }
            case "msget/message/likedynamic":
            case "msget/message/cancellikedynamic": {
                Post d = find(dyns, param(p, "dynamicid"));
                if (d == null || me == null) return ret(false);
                if (path.endsWith("cancellikedynamic")) d.likes.remove(me.rpid);
                else d.likes.add(me.rpid);
                return ret(true);
            }
            case "msget/message/replydynamic": {
                Post d = find(dyns, param(p, "dynamicid"));
                if (d == null || me == null || !me.rpid.equals(d.rpid) && rel(me.rpid, d.rpid) == null) return ret(false);
                String tar = param(p, "tarpid").equals(d.rpid) ? "" : param(p, "tarpid");
                Reply r = reply(me.rpid, tar, param(p, "content"), "true".equals(param(p, "isAnonymous")));
                d.replies.add(r);
                return ret(true).fluentPut("replyid", r.id);
            }
            case "msget/message/deletereply":
                return ret(dropReply(dyns, param(p, "replyid"), param(p, "rpid")));
            case "msget/message/deletedynamic":
                return ret(dyns.remove(find(dyns, param(p, "dynamicid"))));
            case "msget/message/reportdynamic":
                if (me == null || find(dyns, param(p, "dynamicid")) == null) return ret(false);
                reports.add(new HashMap<String, String>(p));
                return ret(true);
            case "msget/message/postcomment": {
                if (me == null || t == null || param(p, "content").isEmpty() || rel(me.rpid, t.rpid) == null || !mayEvaluate(me.rpid, t.rpid)) {
                    return ret(false);
                }
                Post c = new Post();
                c.id = seq++;
                c.rpid = me.rpid;
                c.tar = t.rpid;
                c.content = param(p, "content");
                c.rate = toInt(param(p, "rate"), -1);
                c.anon = "1".equals(param(p, "isAnonymous")) || "true".equals(param(p, "isAnonymous"));
                c.images.addAll(files);
                c.date = now("yyyy-MM-dd");
                c.time = now("HH:mm:ss");
                cmts.add(c);
                recompute(t);
                return ret(true);
            }
            case "msget/message/post":
                return ret(me != null && t != null && mayEvaluate(me.rpid, t.rpid));
            case "msget/user/comments": {
                if (t == null) return ret(false);
                boolean between = p.containsKey("data") && me != null;
                int before = toInt(param(p, "lastcommentid"), Integer.MAX_VALUE), total = 0;
                List<Post> l = new ArrayList<Post>();
                for (int i = cmts.size() - 1; i >= 0; i--) {
                    Post c = cmts.get(i);
                    if (!c.tar.equals(t.rpid) || between && !c.rpid.equals(me.rpid)) continue;
                    total++;
                    if (c.id < before) l.add(c);
                }
                for (Post c : between ? l : page(l, 1)) a.add(cmt(c));
                return ret(true).fluentPut("comments", a).fluentPut("commentnum", total);
            }
            case "msget/message/replycomment": {
                Post c = find(cmts, param(p, "commentid"));
                if (c == null || me == null) return ret(false);
                c.replies.add(reply(me.rpid, param(p, "tarpid"), param(p, "content"), false));
                return ret(true);
            }
            case "msget/base/deletecomment": {
                Post c = find(cmts, param(p, "commentid"));
                if (c == null || me == null || !c.rpid.equals(me.rpid)) return ret(false);
                cmts.remove(c);
                recompute(users.get(c.tar));
                return ret(true);
            }
            case "msget/base/deletereply":
                return ret(dropReply(cmts, param(p, "replyid"), param(p, "rpid")));
        }
        return relations(path, p, me, t, a);
    }

    JSONObject relations(String path, Map<String, String> p, User me, User t, JSONArray a) {
        switch (path) {
            case "msget/base/relation/list":
                if (me == null) return ret(false);
                for (String o : related(me.rpid)) a.add(brief(users.get(o)).fluentPut("role", gname(me.rpid, role(me.rpid, o))));
                return ret(true).fluentPut("list", a);
            case "msget/base/relation/group":
                if (me == null) return ret(false);
                for (Group g : groupsOf(me.rpid)) {
                    int num = 0;
                    for (String o : related(me.rpid)) if (role(me.rpid, o) == g.id) num++;
                    a.add(new JSONObject().fluentPut("groupid", g.id).fluentPut("groupname", g.name).fluentPut("num", num));
                }
                return ret(true).fluentPut("group", a);
            case "msget/base/relation/follow":
                if (me == null) return ret(false);
                for (User u : users.values()) if (follows.contains(me.rpid + ">" + u.rpid)) a.add(brief(u));
                return ret(true).fluentPut("follow", a);
            case "msget/base/relation/new":
                if (me == null) return ret(false);
                for (int i = reqs.size() - 1; i >= 0; i--) {
                    Req q = reqs.get(i);
                    if (q.to.equals(me.rpid) && q.state.equals("pending")) {
                        a.add(brief(users.get(q.from)).fluentPut("content", q.content).fluentPut("type", q.type));
                    }
                }
                return ret(true).fluentPut("new", a);
            case "msget/base/consultants":
            case "msget/base/clients":
            case "msget/base/colleagues": {
                if (me == null) return ret(false);
                String key = path.substring(path.lastIndexOf('/') + 1);
                for (User u : users.values()) {
                    boolean in = key.equals("consultants") ? hires.contains(me.rpid + ">" + u.rpid)
                            : key.equals("clients") ? hires.contains(u.rpid + ">" + me.rpid)
                            : rel(me.rpid, u.rpid) != null && role(me.rpid, u.rpid) == 3;
                    if (in) a.add(ubean(u));
                }
                return ret(true).fluentPut(key, a);
            }
            case "msget/relation/sendrelation":
            case "msget/relation/hire": {
                int type = path.endsWith("hire") ? 1 : 0;
                if (me == null || t == null || me == t || (type == 0 ? rel(me.rpid, t.rpid) != null
                        : hires.contains(me.rpid + ">" + t.rpid) || t.cons != 2)) {
                    return ret(false);
                }
                Req q = null;
                for (Req x : reqs) if (x.from.equals(me.rpid) && x.to.equals(t.rpid) && x.type == type && x.state.equals("pending")) q = x;
                if (q == null) {
                    q = new Req();
                    q.id = seq++;
                    q.from = me.rpid;
                    q.to = t.rpid;
                    q.type = type;
                    reqs.add(q);
                }
                q.content = param(p, "content");
                return ret(true);
            }
            case "msget/relation/applyrelation": {
                if (me == null || t == null) return ret(false);
                Req q = null;
                for (Req x : reqs) {
                    if (x.from.equals(t.rpid) && x.to.equals(me.rpid) && x.state.equals("pending")
                            && (!p.containsKey("type") || (x.type == 0) == (toInt(param(p, "type"), 0) == 0))) q = x;
                }
                if (q == null) return ret(false);
                q.state = "accepted";
                Rel r = relate(t.rpid, me.rpid);
                if (q.type != 0) {
                    hires.add(t.rpid + ">" + me.rpid);
                    setRole(r, t.rpid, 1);
                    setRole(r, me.rpid, 2);
                }
                return ret(true);
            }
            case "msget/relation/passrelation": {
                boolean any = false;
                for (Req x : reqs) {
                    if (me != null && t != null && x.from.equals(t.rpid) && x.to.equals(me.rpid) && x.state.equals("pending")) {
                        x.state = "ignored";
                        any = true;
                    }
                }
                return ret(any);
            }
            case "msget/relation/sendconcern":
                return ret(me != null && t != null && me != t && follows.add(me.rpid + ">" + t.rpid) | true);
            case "msget/relation/cancelconcern":
                return ret(me != null && t != null && follows.remove(me.rpid + ">" + t.rpid) | true);
            case "msget/relation/dismissal": {
                if (me == null || t == null || !hires.remove(me.rpid + ">" + t.rpid)) return ret(false);
                Rel r = rel(me.rpid, t.rpid);
                if (r != null && role(me.rpid, t.rpid) == 1) setRole(r, me.rpid, 0);
                if (r != null && role(t.rpid, me.rpid) == 2) setRole(r, t.rpid, 0);
                return ret(true);
            }
            case "msget/relation/setrole": {
                int g = toInt(param(p, "role"), -1);
                if (me == null || g == 1 || g == 2 || gname(me.rpid, g).isEmpty()) return ret(false);
                List<String> ts = p.containsKey("tarpids") ? JSON.parseArray(param(p, "tarpids"), String.class)
                        : Collections.singletonList(param(p, "tarpid"));
                boolean any = false;
                for (String x : ts) {
                    Rel r = rel(me.rpid, x);
                    if (r != null) {
                        setRole(r, me.rpid, g);
                        any = true;
                    }
                }
                return ret(any);
            }
            case "msget/relation/deleterelation": {
                if (me == null) return ret(false);
                for (String x : param(p, "tarpids").split(",")) rels.remove(rel(me.rpid, x.trim()));
                return ret(true);
            }
            case "msget/relation/addgroup": {
                String name = param(p, "groupname");
                if (me == null || name.isEmpty()) return ret(false);
                for (Group g : groupsOf(me.rpid)) if (g.name.equals(name)) return ret(false);
                groups.add(new Group(gseq++, me.rpid, name));
                return ret(true);
            }
            case "msget/relation/delgroup": {
                int id = toInt(param(p, "groupid"), -1);
                Group g = null;
                for (Group x : groups) if (x.id == id && me != null && me.rpid.equals(x.owner)) g = x;
                if (g == null) return ret(false);
                groups.remove(g);
                for (String o : related(me.rpid)) if (role(me.rpid, o) == id) setRole(rel(me.rpid, o), me.rpid, 0);
                return ret(true);
            }
            case "msget/user/searchbyphone":
                if (me == null) return ret(false);
                for (String ph : param(p, "phones").split(",")) {
                    if (ph.trim().isEmpty()) continue;
                    String digits = ph.replaceAll("[^0-9]", "");
                    User u = byPhone(digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits);
                    JSONObject o = u == null ? new JSONObject().fluentPut("exist", "false").fluentPut("consultant", "false").fluentPut("relation", 1)
                            : brief(u).fluentPut("exist", "true").fluentPut("consultant", "" + (u.cons == 2))
                            .fluentPut("relation", rel(me.rpid, u.rpid) != null ? 0 : 1);
                    a.add(o.fluentPut("phone", ph));
                }
                return ret(true).fluentPut("result", a);
            case "msget/base/invitation":
                if (param(p, "phonenum").isEmpty()) return ret(false);
                invitations.add(new HashMap<String, String>(p));
                return ret(true);
        }
        return others(path, p, me, a);
    }

    JSONObject others(String path, Map<String, String> p, User me, JSONArray a) {
        switch (path) {
            case "msget/message/systemmsg":
                return ((JSONObject) sysmsg.clone()).fluentPut("ret", "0");
            case "msget/message/postedneeds":
            case "msget/message/wantedlist": {
                if (me == null) return ret(false);
                boolean own = path.endsWith("postedneeds");
                for (int i = needs.size() - 1; i >= 0; i--) {
                    if (needs.get(i).rpid.equals(me.rpid) == own) a.add(need(needs.get(i), me));
                }
                return ret(true).fluentPut(own ? "postedneeds" : "wantedlist", a);
            }
            case "msget/need/post": {
                if (me == null || param(p, "title").isEmpty()) return ret(false);
                Need d = new Need();
                d.id = seq++;
                d.rpid = me.rpid;
                d.title = param(p, "title");
                d.industry = param(p, "industry");
                d.city = param(p, "city");
                d.content = param(p, "content");
                d.date = now("yyyy-MM-dd");
                d.time = now("HH:mm");
                d.groupchatid = "" + (10000 + d.id);
                needs.add(d);
                return ret(true);
            }
            case "msget/message/deletewanted":
                for (Need d : needs) if (("" + d.id).equals(param(p, "needid"))) return ret(needs.remove(d));
                return ret(false);
            case "msget/chat/joingroup":
                for (Need d : needs) {
                    if (me != null && !d.groupchatid.isEmpty() && d.groupchatid.equals(param(p, "groupchatid"))) return ret(d.members.add(me.rpid) | true);
                }
                return ret(false);
            case "msget/search/users": {
                String city = param(p, "city"), industry = param(p, "industry"), cond = param(p, "condition");
                for (User u : users.values()) {
                    if ((city.isEmpty() || u.city.equals(city)) && (industry.isEmpty() || u.industry.equals(industry))
                            && (cond.isEmpty() || u.username.contains(cond) || u.job.contains(cond) || u.company.contains(cond))) a.add(info(u));
                }
                return ret(true).fluentPut("result", a);
            }
            case "msget/base/setprivacy":
            case "msget/base/privacy/dynamic":
            case "msget/base/privacy/message":
                if (me == null) return ret(false);
                if (p.containsKey("allowdynamic")) me.allowdyn = Boolean.parseBoolean(param(p, "allowdynamic"));
                if (p.containsKey("allowmessage")) me.allowmsg = Boolean.parseBoolean(param(p, "allowmessage"));
                if (p.containsKey("privacydynamic")) me.allowdyn = "1".equals(param(p, "privacydynamic"));
                if (p.containsKey("privacymessage")) me.allowmsg = Boolean.parseBoolean(param(p, "privacymessage"));
                return ret(true);
            case "msget/base/renpin": {
                if (me == null) return ret(false);
                int below = 0;
                String last = "";
                for (User u : users.values()) if (u.rpvalue < me.rpvalue) below++;
                for (Post c : cmts) if (c.tar.equals(me.rpid)) last = c.date + " " + c.time;
                return ret(true).fluentPut("rpvalue", me.rpvalue).fluentPut("lastrpvalue", me.lastrp).fluentPut("rpincrease", me.rpvalue - me.lastrp)
                        .fluentPut("percent", users.size() > 1 ? below * 100 / (users.size() - 1) : 0).fluentPut("evaluatedtime", last)
                        .fluentPut("toppercent", dim(me, -1)).fluentPut("lefttoppercent", dim(me, 1)).fluentPut("leftbottompercent", dim(me, 2))
                        .fluentPut("righttoppercent", dim(me, 3)).fluentPut("rightbottompercent", dim(me, 4)).fluentPut("bottompercent", dim(me, 0));
            }
            case "msget/system/update":
                if (version == null || version.equals(param(p, "versionnum"))) return ret(false);
                return ret(true).fluentPut("url", apkUrl).fluentPut("versionnum", version);
        }
        return null;
    }
}
