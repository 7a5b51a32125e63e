/*
 * A stand-in of the app's backend for this project: a plain in-memory HTTP server (JDK com.sun.net.httpserver
 * on 127.0.0.1) that serves every path NetApi calls, each answer in the one JSON envelope
 * {"status", "msg", "data", "vo", "list"} that the app's Response classes parse. It keeps what the app sends
 * (in memory only) and returns it to the calls that read it, seeded with the dictionaries, jobs and texts the
 * app loads. Every SMS code it "sends" is SMS_CODE. It is used by the tests and the start, never by the app.
 */
package com.zallevan.school.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    /** The verification code every sendRegisterCode / sendCode "sends". */
    public static final String SMS_CODE = "123456";

    private static final long DAY = 24L * 3600 * 1000;
    // A 1x1 PNG: the picture behind every seeded image url.
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    // Params kept on the user row, and those kept on its userProfilesBean (field names of UserVO / UserProfileVO).
    private static final Set<String> USER_KEYS = set("userName,userMobile,userSchool,userSex,userHeader,isGraduated,"
            + "userCenterBg,userExpectPosition,authImages");
    private static final Set<String> PROFILE_KEYS = set("userRealName,userAge,userBirthday,userWorkExperience,"
            + "userEducationLevel,userVocation,userIndustry,userProfessional,userCity,userWechat,userQq,userResumePhone,"
            + "userEmail,userPictures,userSignature,userSelfEvaluation,userClassId,userClass,userDepartment");
    private static final Set<String> NUMBER_KEYS = set("userSex,userAge,userClassId,price,priceDictId,serviceContentDicts,"
            + "sexDictId,ageDictId,valideDictId,rateDictId,receptPrice,receptPriceDictId,picWidth,picHeight,"
            + "dynamicLocLat,dynamicLocLon,missionLocLat,missionLocLon");
    // The job receipt states behind each tab of the user's job list.
    private static final Map<String, Set<String>> JOB_TABS = new HashMap<>();

    static {
        JOB_TABS.put("waiting", set("posted,recommended,active,unaccepted,interview"));
        JOB_TABS.put("processing", set("accepted"));
        JOB_TABS.put("completed", set("finished,unfinished,paidOff"));
        JOB_TABS.put("closed", set("abandon"));
    }

    private interface Route {
        JSONObject answer(Req r);
    }

    /** Thrown by a route: answered as a failure envelope with this message (and data). */
    private static class Fail extends RuntimeException {
        final String data;

        Fail(String msg, String data) {
            super(msg);
            this.data = data;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    private final List<JSONObject> users = new ArrayList<>(), dynamics = new ArrayList<>(), comments = new ArrayList<>(),
            praises = new ArrayList<>(), follows = new ArrayList<>(), favorites = new ArrayList<>(),
            missions = new ArrayList<>(), receipts = new ArrayList<>(), messages = new ArrayList<>(),
            ideas = new ArrayList<>(), trades = new ArrayList<>(), cashes = new ArrayList<>(),
            educations = new ArrayList<>(), practices = new ArrayList<>(), certificates = new ArrayList<>(),
            userTags = new ArrayList<>(), jobReceipts = new ArrayList<>(), tips = new ArrayList<>(),
            informs = new ArrayList<>();
    private final List<JSONObject> dicts = new ArrayList<>(), jobs = new ArrayList<>(), jobTypes = new ArrayList<>(),
            notices = new ArrayList<>(), slides = new ArrayList<>(), pointRules = new ArrayList<>(),
            problems = new ArrayList<>(), docs = new ArrayList<>(), tagProps = new ArrayList<>(),
            commonTags = new ArrayList<>();
    private final Map<String, String> dictNames = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, JSONObject> payAccounts = new HashMap<>();
    private final Map<Long, Set<Long>> hidden = new HashMap<>();
    private final Map<Long, String> resumePictures = new HashMap<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        seed();
        routes();
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0 = any free port). */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn s = new BackendStandIn(port);
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the address NetApi and the channel urls point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Withdraws the home tab's notices: their list then comes back empty. */
    public void withdrawNotices() {
        notices.clear();
    }

    // ---------------------------------------------------------------- routes

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    private void routes() {
        // System
        on("api/getChannels", r -> list(Collections.singletonList(row("channelId", 1, "channelKey", "sc_chengdu",
                "channelName", "成都", "channelUrl", baseUrl(), "channelMessageUrl", baseUrl()))));
        on("sendRegisterCode", r -> sendCode(r, false));
        on("sendCode", r -> sendCode(r, true));
        on("register", r -> {
            String mobile = r.s("mobile");
            checkCode(mobile, r.s("code"));
            if (first(users, "userAccount", mobile) != null) throw fail("该手机号已注册");
            JSONObject u = newUser(mobile, r.s("password"));
            u.put("regDevice", r.p.get("regDevice"));
            codes.remove(mobile);
            return vo(loginVo(u, null));
        });
        on("login", r -> {
            JSONObject u = first(users, "userAccount", r.s("userAccount"));
            if (u == null || !passwords.get(u.getLongValue("userId")).equalsIgnoreCase(r.s("password")))
                throw fail("账号或密码错误");
            if (r.p.get("clientId") != null) u.put("clientId", r.p.get("clientId"));
            String token = "T" + id() + Long.toHexString(System.nanoTime());
            tokens.put(token, u.getLong("userId"));
            return vo(loginVo(u, token));
        });
        on("resetPassword", r -> {
            JSONObject u = first(users, "userAccount", r.s("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkCode(r.s("mobile"), r.s("code"));
            passwords.put(u.getLong("userId"), r.s("password"));
            codes.remove(r.s("mobile"));
            return ok("密码重置成功");
        });
        on("api/changePassword", r -> {
            if (!passwords.get(r.myId()).equalsIgnoreCase(r.s("oldPassword"))) throw fail("原密码错误");
            passwords.put(r.myId(), r.s("newPassword"));
            return ok("密码修改成功");
        });
        on("api/user/validToken.shtml", r -> {
            if (r.meOrNull() == null) throw new Fail("登录已失效，请重新登录", "1");
            return data("ok", "0");
        });
        on("dict/forDictAllList.shtml", r -> data("ok", JSON.toJSONString(dictNames)));
        on("api/dict/forDictListByCODE.shtml", r -> {
            if (!"DEMAND_TYPE_CODE".equals(r.s("code"))) return list(where(dicts, "code", r.s("code")));
            List<JSONObject> tree = new ArrayList<>();
            for (JSONObject d : where(dicts, "code", "DEMAND_TYPE_CODE", "pid", 0))
                tree.add(copy(d, "children", where(dicts, "pid", d.get("id"))));
            return list(tree);
        });
        on("api/dict/forDictListByPID.shtml", r -> list(where(dicts, "pid", r.l("pid"))));
        on("api/regDevice", r -> {
            JSONObject me = r.meOrNull();
            if (me != null) me.put("clientId", r.p.get("client_id"));
            return ok("ok");
        });
        on("share/createShare.shtml", r -> vo(row("title", "校园兼职·技能分享", "content", "快来看看这个分享吧",
                "url", baseUrl() + "share/" + r.s("shareType") + "/" + r.s("sharePid"))));

        // Missions (demands "01", skills "02") and their applications
        on("getIndexJobScrolls", r -> {
            List<JSONObject> jobSlides = new ArrayList<>();
            for (JSONObject j : jobs) {
                JSONObject e = j.getJSONObject("enterprisesBean");
                jobSlides.add(row("optionId", j.get("jobId"), "jobId", j.get("jobId"), "jobDescription", j.get("jobDescription"),
                        "enterpriseId", e.get("enterpriseId"), "enterpriseHead", e.get("enterpriseHead"),
                        "enterpriseName", e.get("enterpriseName"), "obj", jobVo(j, r)));
            }
            return vo(row("imageSlides", slides, "jobSlides", jobSlides));
        });
        on("getIndexNewJobs", r -> list(map(jobs, j -> jobVo(j, r))));
        on("forIndexDemandScoller", r -> list(notices));
        on("forIndexSkillList", r -> {
            final int code = (int) r.l("missionCode");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : newestFirst(where(missions, "missionType", "02", "missionStatus", "open"))) {
                boolean inTab = first(dicts, "id", code) == null || m.getIntValue("missionCode") == code;
                if (inTab && visible(r, m.getLongValue("userId"))) rows.add(missionVo(m, r));
            }
            // The home tab "附近" (nearby) lists the nearest first.
            if (code == 12233242) rows.sort(Comparator.comparingLong(v -> v.getLongValue("distance")));
            return list(page(r, rows));
        });
        on("mission/saveMission", r -> {
            JSONObject me = r.me();
            JSONObject m = r.l("missionId") > 0 ? first(missions, "missionId", r.l("missionId")) : null;
            if (m == null) {
                m = add(missions, "missionId", "userId", me.get("userId"), "missionType", r.s("missionType"),
                        "missionStatus", "open", "missionCreateTime", now(), "bean", new JSONObject(true));
            }
            m.put("missionCode", (int) r.l("missionCode"));
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                String k = e.getKey();
                if (k.startsWith("missionLoc")) m.put(k, conv(k, e.getValue()));
                else if (!k.equals("missionId") && !k.equals("missionType") && !k.equals("missionCode") && !k.equals("token"))
                    m.getJSONObject("bean").put(k, conv(k, e.getValue()));
            }
            String push = r.s("isPushSkill");
            if ("01".equals(r.s("missionType")) && !push.isEmpty() && !push.equals("false")) {
                // A demand pushed to skills reaches the owners of skills of its category, or the one user named.
                Set<Long> to = new HashSet<>();
                if (push.equals("true")) {
                    for (JSONObject s : where(missions, "missionType", "02", "missionCode", m.get("missionCode")))
                        to.add(s.getLongValue("userId"));
                } else {
                    to.add(r.l("isPushSkill"));
                }
                to.remove(me.getLong("userId"));
                for (Long uid : to) {
                    message(uid, "demand", "需求邀请", me.getString("userName") + "发布了一个需求，邀请您参与",
                            m.getLongValue("missionId"), me.getLongValue("userId"), uid);
                }
            }
            return data("发布成功", m.get("missionId"));
        });
        on("mission/userMissionList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            String status = r.p.get("missionStatus");
            for (JSONObject m : newestFirst(where(missions, "userId", r.userOrMe("userId"), "missionType", r.s("missionType")))) {
                if (status == null ? !"close".equals(status(m)) : status.equals(status(m))) rows.add(missionVo(m, r));
            }
            return list(page(r, rows));
        });
        on("mission/userReceiptorMissionList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject rc : newestFirst(where(receipts, "userId", r.myId()))) {
                JSONObject m = first(missions, "missionId", rc.get("missionId"));
                if (m.getString("missionType").equals(r.s("missionType")) && status(m).equals(r.s("missionStatus")))
                    rows.add(receiptVo(rc, r));
            }
            return list(page(r, rows));
        });
        on("mission/missionDetail", r -> vo(missionVo(mission(r), r)));
        on("mission/missionReceiptors", r -> list(page(r, map(where(receipts, "missionId", r.l("missionId")), rc -> receiptVo(rc, r)))));
        on("mission/acceptMission", r -> {
            JSONObject me = r.me();
            JSONObject m = mission(r);
            if (first(receipts, "missionId", m.get("missionId"), "userId", me.get("userId")) != null) throw fail("您已报名");
            add(receipts, "receiptorId", "missionId", m.get("missionId"), "userId", me.get("userId"),
                    "receptPrice", conv("receptPrice", r.s("receptPrice")), "receptPriceDictId", r.l("receptPriceDictId"),
                    "receptContent", r.s("receptContent"), "receiptorType", "active", "receiptorTime", now());
            message(m.getLongValue("userId"), "demand", "报名通知", me.getString("userName") + "报名了您发布的需求",
                    m.getLongValue("missionId"), me.getLongValue("userId"), m.getLongValue("userId"));
            return ok("报名成功");
        });
        on("mission/confirmAcceptedMission", r -> {
            JSONObject me = r.me();
            for (String uid : r.s("acceptUserIds").split(",")) {
                JSONObject rc = first(receipts, "missionId", r.l("missionId"), "userId", uid.trim());
                if (rc == null) throw fail("报名不存在");
                rc.put("receiptorType", "accepted");
                message(rc.getLongValue("userId"), "demand", "选中通知", me.getString("userName") + "选中了您的报名",
                        r.l("missionId"), me.getLongValue("userId"), rc.getLongValue("userId"));
            }
            return ok("已选定");
        });
        on("mission/payAcceptedMission", r -> {
            long me = r.myId();
            JSONObject rc = first(receipts, "missionId", r.l("missionId"), "userId", r.l("acceptUserId"));
            if (rc == null) throw fail("报名不存在");
            double amount = r.d("amount");
            if (!"wallet".equals(r.s("payType"))) return data("请完成支付", order(r.s("payType"), amount));
            if (amount > user(me).getDoubleValue("userWallet")) throw fail("余额不足");
            move(me, "rmb", -amount, "mission", "支付任务报酬");
            move(rc.getLongValue("userId"), "rmb", amount, "mission", "任务报酬收入");
            rc.put("receiptorType", "payed");
            return ok("支付成功");
        });
        on("mission/delMission", r -> {
            mission(r).put("missionStatus", "close");
            return ok("删除成功");
        });

        // Messages (per-owner copies: a letter is kept once for its sender and once for its receiver)
        on("app/sendMessage.shtml", r -> {
            JSONObject me = r.me();
            long from = me.getLongValue("userId"), to = r.l("toUserId");
            if (user(to) == null) throw fail("用户不存在");
            message(from, "chat", "私信", r.s("content"), 0, from, to);
            message(to, "chat", "私信", r.s("content"), 0, from, to);
            return ok("发送成功");
        });
        on("app/messageList.shtml", r -> {
            long me = r.myId();
            List<JSONObject> mine = newestFirst(where(messages, "owner", me, "messageType", r.s("messageType")));
            if (!"chat".equals(r.s("messageType"))) return list(page(r, map(mine, this::messageVo)));
            // Letters are listed as conversations: the newest letter with each peer, new if any unread.
            Map<Long, JSONObject> byPeer = new LinkedHashMap<>();
            for (JSONObject m : mine) {
                long peer = m.getLongValue("fromUserId") == me ? m.getLongValue("toUserId") : m.getLongValue("fromUserId");
                JSONObject c = byPeer.get(peer);
                if (c == null) byPeer.put(peer, messageVo(m));
                else if (m.getBooleanValue("isNew")) c.put("isNew", true);
            }
            return list(page(r, new ArrayList<>(byPeer.values())));
        });
        on("app/userChatList.shtml", r -> {
            long me = r.myId(), peer = r.l("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : where(messages, "owner", me, "messageType", "chat")) {
                if (m.getLongValue("fromUserId") == peer || m.getLongValue("toUserId") == peer) rows.add(messageVo(m));
            }
            return list(rows);
        });
        on("app/getMessageInfo.shtml", r -> {
            JSONObject m = first(messages, "id", r.l("id"));
            if (m == null) throw fail("消息不存在");
            if ("true".equals(r.s("markRead"))) m.put("isNew", false);
            return vo(messageVo(m));
        });
        on("app/viewedMessage.shtml", r -> {
            for (JSONObject m : where(messages, "id", r.l("msgId"))) m.put("isNew", false);
            return ok("ok");
        });
        on("app/viewChatMessage.shtml", r -> {
            for (JSONObject m : where(messages, "owner", r.myId(), "messageType", "chat", "fromUserId", r.l("userId")))
                m.put("isNew", false);
            return ok("ok");
        });
        on("app/clearMessageCount.shtml", r -> {
            for (JSONObject m : where(messages, "owner", r.myId(), "messageType", r.s("messageType"))) m.put("isNew", false);
            return ok("ok");
        });
        on("user/forUserStates.shtml", r -> {
            // data: the number of unread messages of each type, as JSON text.
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String type : new String[]{"system", "chat", "job", "demand"})
                counts.put(type, where(messages, "owner", r.myId(), "messageType", type, "isNew", true).size());
            return data("ok", JSON.toJSONString(counts));
        });
        on("app/deleteMessageById.shtml", r -> {
            messages.removeIf(m -> m.getLongValue("id") == r.l("id") && m.getLongValue("owner") == r.myId());
            return ok("删除成功");
        });
        on("app/deleteMessageByType.shtml", r -> {
            // With a peer's userId only the conversation with that peer goes; without one (or the own id), all of the type.
            final long me = r.myId(), peer = r.l("userId");
            messages.removeIf(m -> m.getLongValue("owner") == me && m.getString("messageType").equals(r.s("messageType"))
                    && (peer == 0 || peer == me || m.getLongValue("fromUserId") == peer || m.getLongValue("toUserId") == peer));
            return ok("删除成功");
        });
        on("systemMessage/userSystemMessageList", r ->
                list(page(r, map(newestFirst(where(messages, "owner", r.myId(), "messageType", "system")), this::messageVo))));
        on("systemMessage/systemMessageDetail", r -> list(map(where(messages, "id", r.l("systemMessageId")), this::messageVo)));

        // Points, problems
        on("pointRule/forPointRuleList.shtml", r -> list(page(r, where(pointRules, "type", r.s("type")))));
        on("pointRule/forUserPointTradeHistory.shtml", r -> list(page(r, myTrades(r, "point"))));
        on("pointRule/forUserCreditPointTradeHistory.shtml", r -> list(page(r, myTrades(r, "credit_point"))));
        on("user/forUserPointsList.shtml", r -> list(page(r, myTrades(r, "point"))));
        on("user/forUserCreditPointsList.shtml", r -> list(page(r, myTrades(r, "credit_point"))));
        on("problem/forProblemList.shtml", r -> list(page(r, where(problems, "type", r.s("type")))));

        // Comments (topics "dynamic.<id>", "skill.<id>", "job.<id>"; matched exactly)
        on("comment/commentList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : newestFirst(topic(r.s("topicId")))) {
                JSONObject u = user(c.getLongValue("userId"));
                rows.add(copy(c, "userName", u.get("userName"), "userHead", u.get("userHeader"), "userSex", u.get("userSex"),
                        "schoolName", u.get("userSchool")));
            }
            return list(page(r, rows));
        });
        on("comment/newComment", r -> {
            add(comments, "commentId", "topicId", r.s("topicId"), "userId", r.myId(), "commentText", r.s("content"),
                    "commentLevel", r.d("level"), "commentTime", now());
            return ok("评论成功");
        });
        on("comment/delComment", r -> {
            comments.removeIf(c -> c.getLongValue("commentId") == r.l("commentId"));
            return ok("删除成功");
        });

        // Dynamics (posts), praise, follows
        on("dynamic/createDynamic", r -> {
            JSONObject d = add(dynamics, "dynamicId", "userId", r.myId(), "dynamicTime", now(), "dynamicComments", 0,
                    "dynamicPictures", String.join(",", r.files.values()));
            for (String k : Arrays.asList("dynamicText", "dynamicPublic", "picWidth", "picHeight", "dynamicDevice",
                    "dynamicLocLat", "dynamicLocLon", "dynamicLocShare")) {
                if (r.p.containsKey(k)) d.put(k, conv(k, r.p.get(k)));
            }
            move(r.myId(), "point", 2, "dynamic", "发布动态");
            return data("发布成功", d.get("dynamicId"));
        });
        on("dynamic/dynamicsList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            boolean self = "true".equals(r.s("isSelf"));
            for (JSONObject d : newestFirst(self ? where(dynamics, "userId", r.userOrMe("userId")) : dynamics)) {
                if ((self || visible(r, d.getLongValue("userId"))) && open(r, d)) rows.add(dynamicVo(d, r));
            }
            return list(page(r, rows));
        });
        on("dynamic/concernDynamics", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : newestFirst(dynamics)) {
                if (first(follows, "userId", r.myId(), "followUserId", d.get("userId")) != null && open(r, d))
                    rows.add(dynamicVo(d, r));
            }
            return list(page(r, rows));
        });
        on("dynamic/dynamicScroller", r -> list(slides));
        on("dynamic/dynamicDetail", r -> {
            JSONObject d = first(dynamics, "dynamicId", r.l("dynamicId"));
            if (d == null) throw fail("动态不存在");
            return vo(dynamicVo(d, r));
        });
        on("dynamic/delDynamic", r -> {
            dynamics.removeIf(d -> d.getLongValue("dynamicId") == r.l("dynamicId"));
            return ok("删除成功");
        });
        on("dynamic/praise/praiseDynamic", r -> praise(r, "dynamic." + r.l("dynamicId"), true));
        on("dynamic/praise/cancelPraiseDynamic", r -> praise(r, "dynamic." + r.l("dynamicId"), false));
        on("praise/mark", r -> praise(r, r.s("praiseKey"), true));
        on("praise/unmark", r -> praise(r, r.s("praiseKey"), false));
        on("praise/ismark", r -> vo(first(praises, "praiseKey", r.s("praiseKey"), "userId", r.myId()) != null));
        on("praise/praiseList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : newestFirst(where(praises, "praiseKey", r.s("praiseKey")))) {
                JSONObject u = user(p.getLongValue("userId"));
                rows.add(copy(p, "userName", u.get("userName"), "userHead", u.get("userHeader"), "userSex", u.get("userSex"),
                        "schoolName", u.get("userSchool")));
            }
            return list(page(r, rows));
        });
        on("dynamic/concern", r -> {
            if (user(r.l("userId")) == null) throw fail("用户不存在");
            if (first(follows, "userId", r.myId(), "followUserId", r.l("userId")) == null)
                add(follows, "id", "userId", r.myId(), "followUserId", r.l("userId"), "followTime", now());
            return ok("关注成功");
        });
        on("dynamic/unconcern", r -> {
            follows.removeIf(f -> f.getLongValue("userId") == r.myId() && f.getLongValue("followUserId") == r.l("userId"));
            return ok("已取消关注");
        });
        on("dynamic/isconcern", r -> data("ok", first(follows, "userId", r.myId(), "followUserId", r.l("userId")) != null ? "yes" : "no"));
        on("dynamic/concernList", r -> list(page(r, map(newestFirst(where(follows, "userId", r.myId())),
                f -> copy(f, "followType", "user", "userBean", user(f.getLongValue("userId")),
                        "userFollowBean", user(f.getLongValue("followUserId")))))));
        on("dynamic/unInterest", r -> {
            Set<Long> set = hidden.get(r.myId());
            if (set == null) hidden.put(r.myId(), set = new HashSet<>());
            set.add(r.l("userId"));
            return ok("将减少此类内容推荐");
        });
        on("inform/forSave.shtml", r -> {
            add(informs, "id", "userId", r.myId(), "refType", r.s("refType"), "refId", r.l("refId"), "dictId", r.l("dictId"));
            return ok("举报成功");
        });

        // Jobs
        on("job/jobTypeList", r -> list(jobTypes));
        on("job/jobList", r -> {
            String key = r.s("searchKey"), type = r.s("jobType"), payUp = r.s("jobPayUp");
            double range = r.d("searchDistance");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject j : jobs) {
                JSONObject v = jobVo(j, r);
                String text = j.getString("jobTitle") + j.getString("jobDescription") + j.getString("jobAddress")
                        + j.getJSONObject("enterprisesBean").getString("enterpriseName");
                if ((key.isEmpty() || text.contains(key)) && (type.isEmpty() || type.equals(j.getString("jobType")))
                        && (payUp.isEmpty() || payUp.equals(j.getString("jobPayUp")) || payUp.equals(j.getString("jobPayType")))
                        && (range <= 0 || v.getLongValue("distance") <= range)) rows.add(v);
            }
            final String field = r.s("sortField");
            if (!field.isEmpty()) {
                rows.sort((a, b) -> compare(a.get(field), b.get(field)));
                if ("desc".equalsIgnoreCase(r.s("sortOrder"))) Collections.reverse(rows);
            }
            return list(page(r, rows));
        });
        on("job/jobDetail", r -> vo(jobVo(job(r), r)));
        on("job/acceptJob", r -> {
            JSONObject j = job(r);
            JSONObject rc = first(jobReceipts, "jobId", j.get("jobId"), "userId", r.myId());
            if (rc != null) throw fail("abandon".equals(rc.getString("receiptorType")) ? "已取消报名的兼职不能再报名" : "您已报名");
            add(jobReceipts, "receiptorId", "jobId", j.get("jobId"), "userId", r.myId(), "receiptorType", "active",
                    "receiptorTime", now());
            message(r.myId(), "job", "报名成功", "您已报名兼职「" + j.getString("jobTitle") + "」，请等待企业联系",
                    j.getLongValue("jobId"), 0, r.myId());
            return ok("报名成功");
        });
        on("job/cancelReceiptoredJob", r -> {
            JSONObject rc = first(jobReceipts, "jobId", r.l("jobId"), "userId", r.myId());
            if (rc == null) throw fail("您尚未报名");
            rc.put("receiptorType", "abandon");
            return ok("已取消报名");
        });
        on("job/isUserReceptoredJob", r -> {
            JSONObject me = r.meOrNull();
            JSONObject rc = me == null ? null : first(jobReceipts, "jobId", r.l("jobId"), "userId", me.get("userId"));
            return data("ok", rc == null ? "" : rc.getString("receiptorType"));
        });
        on("job/userReceiptorJobList", r -> {
            Set<String> tab = JOB_TABS.get(r.s("receiptorType"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject rc : newestFirst(where(jobReceipts, "userId", r.myId()))) {
                if (tab == null || tab.contains(rc.getString("receiptorType"))) {
                    JSONObject j = jobVo(first(jobs, "jobId", rc.get("jobId")), r);
                    rows.add(copy(rc, "jobBean", j, "distance", j.get("distance"), "userBean", user(r.myId())));
                }
            }
            return list(page(r, rows));
        });

        // The user's own data
        on("user/forUserDetail.shtml", r -> {
            JSONObject u = user(r.userOrMe("userId"));
            if (u == null) throw fail("用户不存在");
            return vo(u);
        });
        on("user/forUserProfileDetail.shtml", r -> vo(r.me().getJSONObject("userProfilesBean")));
        on("user/forSave.shtml", r -> {
            JSONObject me = r.me();
            applyProfile(me, r);
            if (r.files.containsKey("authImages")) me.put("isAuth", "processing");
            return ok(r.files.containsKey("authImages") ? "提交成功，等待审核" : "保存成功");
        });
        on("user/forUserResume.shtml", r -> {
            JSONObject me = r.me();
            if (!me.getBooleanValue("hasResume")) return vo(null);
            long id = me.getLongValue("userId");
            String pictures = resumePictures.get(id);
            return vo(row("id", id, "resumePictures", pictures == null ? "" : pictures, "userBean", me,
                    "educationsBeanList", where(educations, "userId", id), "practicesBeanList", where(practices, "userId", id),
                    "certificatesBeanList", where(certificates, "userId", id)));
        });
        on("user/forSaveResume.shtml", r -> {
            JSONObject me = r.me();
            applyProfile(me, r);
            me.put("hasResume", true);
            if (!"true".equals(r.s("noPic"))) {
                // The pictures kept (index -> url) and the new files "resumePicturesFile_<index>" together, by index.
                Map<Integer, String> byIndex = new HashMap<>();
                if (!r.s("resumePicturesMap").isEmpty()) {
                    for (Map.Entry<String, Object> e : JSON.parseObject(r.s("resumePicturesMap")).entrySet())
                        byIndex.put(Integer.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                for (Map.Entry<String, String> f : r.files.entrySet()) {
                    if (f.getKey().startsWith("resumePicturesFile_"))
                        byIndex.put(Integer.valueOf(f.getKey().substring("resumePicturesFile_".length())), f.getValue());
                }
                List<Integer> order = new ArrayList<>(byIndex.keySet());
                Collections.sort(order);
                List<String> urls = new ArrayList<>();
                for (Integer i : order) urls.add(byIndex.get(i));
                resumePictures.put(me.getLong("userId"), String.join(",", urls));
            }
            return ok("保存成功");
        });
        on("user/forSaveUserEducation.shtml", r -> data("保存成功", save(r, educations, "educationId",
                "educationSchool", "educationProfessional", "educationMonthStart", "educationMonthEnd").get("educationId")));
        on("user/forSaveUserPractice.shtml", r -> data("保存成功", save(r, practices, "practiceId",
                "practiceName", "practiceContent", "practiceDateStart", "practiceDateEnd").get("practiceId")));
        on("user/forSaveUserCertificate.shtml", r -> {
            JSONObject c = save(r, certificates, "certificateId", "certificateName");
            if (!c.containsKey("isAuth")) c.put("isAuth", false);
            if (r.files.containsKey("certificatePicture")) c.put("certificatePicture", r.files.get("certificatePicture"));
            if (!c.containsKey("certificatePicture")) c.put("certificatePicture", "");
            return data("保存成功", c.get("certificatePicture"));
        });
        on("user/forUserCertificateList.shtml", r -> list(where(certificates, "userId", r.myId())));
        on("user/forUserWallet.shtml", r -> vo(r.me().getDoubleValue("userWallet")));
        on("user/forUserWalletTradeHistory.shtml", r -> list(page(r, myTrades(r, "rmb"))));
        on("user/forSaveUserPayAccount.shtml", r -> {
            payAccounts.put(r.myId(), row("userId", r.myId(), "alipayAccount", r.s("alipayAccount"), "alipayName", r.s("alipayName")));
            return ok("保存成功");
        });
        on("user/forUserPayAccount.shtml", r -> vo(payAccounts.get(r.myId())));
        on("user/recharge", r -> {
            r.me();
            // Only a paid order credits the balance, and the billing stand-ins never pay: the balance stays.
            return data("请完成支付", order(r.s("payType"), r.d("payAmount")));
        });
        on("cash/applyCash.shtml", r -> {
            double amount = r.d("amount");
            JSONObject account = payAccounts.get(r.myId());
            if (account == null || account.getString("alipayAccount").isEmpty()) throw fail("请先设置提现账户");
            if (amount < 5) throw fail("提现金额最低为5元");
            if (amount > r.me().getDoubleValue("userWallet")) throw fail("余额不足");
            move(r.myId(), "rmb", -amount, "cash", "提现到支付宝");
            add(cashes, "cashId", "userId", r.myId(), "amount", amount, "alipayAccount", account.get("alipayAccount"),
                    "status", "processing", "createTime", now());
            return ok("提现申请已提交");
        });
        on("cash/forCashList.shtml", r -> list(page(r, newestFirst(where(cashes, "userId", r.myId())))));
        on("user/forUserDocsList.shtml", r -> list(page(r, docs)));
        on("userTipsConfig/forUserTipsConfigList", r -> list(where(tips, "userId", r.myId())));
        on("userTipsConfig/saveUserTipsConfig", r -> {
            JSONObject t = first(tips, "id", r.l("id"), "userId", r.myId());
            if (t == null) throw fail("设置不存在");
            t.put("status", r.s("status"));
            return ok("设置成功");
        });
        on("user/forUserIdeaList.shtml", r -> list(map(where(ideas, "userId", r.myId()),
                i -> copy(i, "userBean", user(i.getLongValue("userId"))))));
        on("user/forFeedBackUserIdea.shtml", r -> {
            add(ideas, "id", "userId", r.myId(), "ideaDesc", r.s("ideaDesc"), "sendTime", now(),
                    "ideaAutoReply", "感谢您的反馈，我们会尽快处理！");
            return ok("提交成功");
        });

        // Favourites
        on("favorite/mark", r -> {
            if (first(favorites, "userId", r.myId(), "favoriteKey", r.s("favoriteKey")) == null)
                add(favorites, "favoriteId", "userId", r.myId(), "favoriteKey", r.s("favoriteKey"), "favoriteTime", now());
            return ok("收藏成功");
        });
        on("favorite/unmark", r -> {
            final Set<String> keys = set(r.s("favoriteKey"));
            favorites.removeIf(f -> f.getLongValue("userId") == r.myId() && keys.contains(f.getString("favoriteKey")));
            return ok("已取消收藏");
        });
        on("favorite/ismark", r -> data("ok", first(favorites, "userId", r.myId(), "favoriteKey", r.s("favoriteKey")) != null));
        on("favorite/favoriteList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newestFirst(where(favorites, "userId", r.myId()))) {
                String key = f.getString("favoriteKey");
                if (!r.s("favoriteKey").isEmpty() && !key.startsWith(r.s("favoriteKey"))) continue;
                JSONObject j = key.startsWith("job.") ? first(jobs, "jobId", key.substring(4)) : null;
                rows.add(copy(f, "keyData", j == null ? null : jobVo(j, r), "userBean", user(r.myId())));
            }
            return list(page(r, rows));
        });

        // Tags
        on("user/tag/forUserTagPropList.shtml", r -> list(tagProps));
        on("user/forUserTagPropList.shtml", r -> list(page(r, tagProps)));
        on("user/tag/forUserCommonTagList.shtml", r -> list(where(commonTags, "tagProp", r.s("tagProp"))));
        on("user/tag/forUserTagList.shtml", r -> list(where(userTags, "userId", r.myId())));
        on("user/tag/forSaveTagCommon.shtml", r -> {
            for (String id : set(r.s("tagIds"))) {
                JSONObject t = first(commonTags, "id", id);
                if (t != null) addTag(r.myId(), t.getString("tagProp"), t.getString("tagDesc"));
            }
            return ok("保存成功");
        });
        on("user/forSaveUserTags.shtml", r -> {
            for (String desc : set(r.s("userTags"))) addTag(r.myId(), r.s("tagProp"), desc);
            return ok("保存成功");
        });
        on("user/tag/forDelete.shtml", r -> {
            userTags.removeIf(t -> t.getLongValue("id") == r.l("userTagId") && t.getLongValue("userId") == r.myId());
            return ok("删除成功");
        });
    }

    // ---------------------------------------------------------------- route helpers

    private JSONObject sendCode(Req r, boolean registered) {
        String mobile = r.s("mobile");
        boolean exists = first(users, "userAccount", mobile) != null;
        if (registered && !exists) throw fail("该手机号未注册");
        if (!registered && exists) throw fail("该手机号已注册");
        codes.put(mobile, SMS_CODE);
        return ok("验证码已发送");
    }

    private void checkCode(String mobile, String code) {
        if (!code.equals(codes.get(mobile))) throw fail("验证码错误");
    }

    private JSONObject newUser(String mobile, String password) {
        long id = id();
        JSONObject u = row("userId", id, "userAccount", mobile, "userMobile", mobile,
                "userName", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "userSchool", "", "isAuth", "false",
                "authImages", "", "userSex", 0, "userPoints", 0, "userCreditPoints", 0, "userWallet", 0.0, "userHeader", "",
                "userCenterBg", "", "isGraduated", false, "regTime", now(), "hasResume", false,
                "userProfilesBean", row("userId", id, "userAge", 0));
        users.add(u);
        passwords.put(id, password);
        add(tips, "id", "userId", id, "name", "声音", "status", "open");
        add(tips, "id", "userId", id, "name", "震动", "status", "open");
        move(id, "point", 10, "register", "注册奖励");
        message(id, "system", "欢迎加入", "欢迎加入！完善资料后即可发布技能和需求。", 0, 0, id);
        return u;
    }

    private JSONObject loginVo(JSONObject u, String token) {
        JSONObject p = u.getJSONObject("userProfilesBean");
        JSONObject v = row("token", token);
        for (String k : Arrays.asList("userId", "userAccount", "userMobile", "userName", "userHeader", "userCenterBg",
                "userSchool", "userSex", "userPoints", "userCreditPoints", "userWallet", "isAuth", "authImages", "isGraduated"))
            v.put(k, u.get(k));
        for (String k : Arrays.asList("userRealName", "userEmail", "userAge", "userBirthday", "userEducationLevel",
                "userWorkExperience"))
            v.put(k, p.get(k));
        return v;
    }

    /** Copies the profile params the request carries (and uploaded files named like them) onto the user. */
    private void applyProfile(JSONObject u, Req r) {
        Map<String, String> values = new HashMap<>(r.p);
        values.putAll(r.files);
        for (Map.Entry<String, String> e : values.entrySet()) {
            String k = e.getKey();
            if (USER_KEYS.contains(k)) u.put(k, conv(k, e.getValue()));
            else if (PROFILE_KEYS.contains(k)) u.getJSONObject("userProfilesBean").put(k, conv(k, e.getValue()));
        }
    }

    /** Creates (or, given its id, updates) one of the caller's rows from the named params. */
    private JSONObject save(Req r, List<JSONObject> table, String idKey, String... keys) {
        JSONObject row = r.l(idKey) > 0 ? first(table, idKey, r.l(idKey), "userId", r.myId()) : null;
        if (row == null) row = add(table, idKey, "userId", r.myId());
        for (String k : keys) {
            if (r.p.containsKey(k)) row.put(k, conv(k, r.p.get(k)));
        }
        return row;
    }

    private void addTag(long userId, String prop, String desc) {
        if (first(userTags, "userId", userId, "tagDesc", desc) == null)
            add(userTags, "id", "userId", userId, "tagProp", prop, "tagDesc", desc);
    }

    private JSONObject praise(Req r, String key, boolean on) {
        JSONObject p = first(praises, "praiseKey", key, "userId", r.myId());
        if (on && p == null) add(praises, "praiseId", "praiseKey", key, "userId", r.myId(), "praiseTime", now());
        if (!on) praises.remove(p);
        return ok(on ? "点赞成功" : "已取消点赞");
    }

    /** Moves an amount of money ("rmb"), points ("point") or credit ("credit_point") and records the trade. */
    private void move(long userId, String category, double amount, String source, String description) {
        JSONObject u = user(userId);
        String key = category.equals("rmb") ? "userWallet" : category.equals("point") ? "userPoints" : "userCreditPoints";
        if (category.equals("rmb")) u.put(key, Math.round((u.getDoubleValue(key) + amount) * 100) / 100.0);
        else u.put(key, u.getIntValue(key) + (int) amount);
        add(trades, "tradeId", "userId", userId, "tradeCategory", category, "tradeSource", source, "tradeAmount", amount,
                "tradeDescription", description, "tradeTime", now());
    }

    private List<JSONObject> myTrades(Req r, String category) {
        return newestFirst(where(trades, "userId", r.myId(), "tradeCategory", category));
    }

    /** The dummy payment order: Alipay's order text, or WeChat's PayReq as JSON. */
    private String order(String payType, double amount) {
        String no = "SI" + id();
        if ("wechat".equals(payType)) {
            return JSON.toJSONString(row("appId", "standin", "partnerId", "standin", "prepayId", no, "packageValue",
                    "Sign=WXPay", "nonceStr", no, "timeStamp", String.valueOf(now() / 1000), "sign", "standin"));
        }
        return "out_trade_no=\"" + no + "\"&subject=\"充值\"&total_fee=\"" + amount + "\"";
    }

    private JSONObject message(long owner, String type, String title, String content, long target, long from, long to) {
        long sender = from == 0 ? owner : from;
        return add(messages, "id", "owner", owner, "messageType", type, "title", title, "content", content,
                "sendTime", now(), "isNew", !(type.equals("chat") && owner == sender), "extraTarget", target,
                "fromUserId", sender, "toUserId", to, "dictId", type.equals("chat") ? 4443 : 0);
    }

    private JSONObject messageVo(JSONObject m) {
        return copy(m, "fromUsersBean", user(m.getLongValue("fromUserId")), "toUsersBean", user(m.getLongValue("toUserId")));
    }

    private JSONObject mission(Req r) {
        JSONObject m = first(missions, "missionId", r.l("missionId"));
        if (m == null) throw fail("任务不存在");
        return m;
    }

    private String status(JSONObject m) {
        Object end = m.getJSONObject("bean").get("endTime");
        if ("open".equals(m.getString("missionStatus")) && end instanceof Long && (Long) end + DAY < now()) return "end";
        return m.getString("missionStatus");
    }

    private JSONObject missionVo(JSONObject m, Req r) {
        long id = m.getLongValue("missionId");
        List<JSONObject> applied = where(receipts, "missionId", id);
        JSONObject me = r.meOrNull();
        JSONObject v = copy(m, "missionStatus", status(m), "userBean", user(m.getLongValue("userId")),
                "receptedCount", applied.size(), "invited", me != null && first(applied, "userId", me.get("userId")) != null,
                "distance", distance(r, m.getDoubleValue("missionLocLat"), m.getDoubleValue("missionLocLon")));
        JSONObject bean = copy(v.remove("bean"));
        if ("02".equals(m.getString("missionType"))) {
            String auth = bean.getString("skillAuthDicts") == null ? "" : bean.getString("skillAuthDicts");
            List<JSONObject> certs = new ArrayList<>();
            for (String cid : set(auth)) certs.addAll(where(certificates, "certificateId", cid));
            bean.putAll(row("skillId", id, "skillAuthDicts", auth, "skillList", certs,
                    "isSkillAuth", certs.stream().anyMatch(c -> c.getBooleanValue("isAuth")),
                    "appraiseCount", topic("skill." + id).size(), "dealCount", 0));
            v.put("skillBean", bean);
        } else {
            bean.put("demandId", id);
            v.put("demandBean", bean);
        }
        return v;
    }

    private JSONObject receiptVo(JSONObject rc, Req r) {
        JSONObject m = missionVo(first(missions, "missionId", rc.get("missionId")), r);
        return copy(rc, "userBean", user(rc.getLongValue("userId")), "skillBean", row("isSkillAuth", false),
                "missionBean", m, "missionType", m.get("missionType"), "missionStatus", m.get("missionStatus"));
    }

    private JSONObject dynamicVo(JSONObject d, Req r) {
        String key = "dynamic." + d.getLongValue("dynamicId");
        List<JSONObject> praiseList = new ArrayList<>();
        for (JSONObject p : where(praises, "praiseKey", key)) {
            praiseList.add(row("praiseId", p.get("praiseId"), "dynamicId", d.get("dynamicId"), "userId", p.get("userId"),
                    "praiseTime", p.get("praiseTime")));
        }
        return copy(d, "userBean", user(d.getLongValue("userId")), "praiseList", praiseList, "dynamicPraises", praiseList.size(),
                "dynamicComments", topic(key).size(),
                "distance", distance(r, d.getDoubleValue("dynamicLocLat"), d.getDoubleValue("dynamicLocLon")));
    }

    private List<JSONObject> topic(String topicId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("topicId").equals(topicId)) rows.add(c);
        }
        return rows;
    }

    private JSONObject job(Req r) {
        JSONObject j = first(jobs, "jobId", r.l("jobId"));
        if (j == null) throw fail("兼职不存在");
        return j;
    }

    private JSONObject jobVo(JSONObject j, Req r) {
        return copy(j, "distance", distance(r, j.getDoubleValue("jobLocLat"), j.getDoubleValue("jobLocLon")));
    }

    /** A post whose scope is "仅自己可见" (dynamicPublic "false") shows to its author alone. */
    private static boolean open(Req r, JSONObject d) {
        JSONObject me = r.meOrNull();
        return !"false".equals(d.getString("dynamicPublic")) || me != null && me.getLongValue("userId") == d.getLongValue("userId");
    }

    /** Whether the caller has not marked this author as not interesting. */
    private boolean visible(Req r, long authorId) {
        JSONObject me = r.meOrNull();
        Set<Long> set = me == null ? null : hidden.get(me.getLongValue("userId"));
        return set == null || !set.contains(authorId);
    }

    /** Metres between the caller's selfLocLat/selfLocLon and a place; 0 when either is unknown. */
    private static long distance(Req r, double lat, double lon) {
        double la = r.d("selfLocLat"), lo = r.d("selfLocLon");
        if ((la == 0 && lo == 0) || (lat == 0 && lon == 0)) return 0;
        double dLat = Math.toRadians(lat - la), dLon = Math.toRadians(lon - lo);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private JSONObject user(long id) {
        return first(users, "userId", id);
    }

    // ---------------------------------------------------------------- rows and envelopes

    private long id() {
        return nextId++;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A new row with a fresh id under idKey, added to the table. */
    private JSONObject add(List<JSONObject> table, String idKey, Object... kv) {
        JSONObject o = row(kv);
        o.put(idKey, id());
        table.add(o);
        return o;
    }

    /** A shallow copy of a row with some keys set. */
    private static JSONObject copy(Object o, Object... kv) {
        JSONObject c = new JSONObject(true);
        c.putAll((JSONObject) o);
        c.putAll(row(kv));
        return c;
    }

    /** The rows whose values at the given keys equal the given values (compared as text). */
    private static List<JSONObject> where(List<JSONObject> table, Object... kv) {
        List<JSONObject> rows = new ArrayList<>();
        outer:
        for (JSONObject o : table) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!String.valueOf(o.get((String) kv[i])).equals(String.valueOf(kv[i + 1]))) continue outer;
            }
            rows.add(o);
        }
        return rows;
    }

    private static JSONObject first(List<JSONObject> table, Object... kv) {
        List<JSONObject> rows = where(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private interface Fn {
        JSONObject apply(JSONObject o);
    }

    private static List<JSONObject> map(List<JSONObject> rows, Fn fn) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) out.add(fn.apply(o));
        return out;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** One page of rows by the params page (1-based) and pageSize; all rows when no pageSize is sent. */
    private static List<JSONObject> page(Req r, List<JSONObject> rows) {
        int size = (int) r.l("pageSize"), from = (int) (Math.max(1, r.l("page")) - 1) * size;
        if (size <= 0) return rows;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Set<String> set(String csv) {
        Set<String> s = new java.util.LinkedHashSet<>();
        for (String x : csv.split(",")) {
            if (!x.trim().isEmpty()) s.add(x.trim());
        }
        return s;
    }

    /** A param as stored: dates as epoch ms, numeric fields as numbers, everything else as sent. */
    private static Object conv(String key, String v) {
        if (key.matches(".*(Time|Start|End|Birthday)")) return millis(v);
        if (key.equals("isGraduated")) return Boolean.valueOf(v);
        if (!NUMBER_KEYS.contains(key)) return v;
        try {
            double d = Double.parseDouble(v);
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object millis(String v) {
        if (v.matches("-?\\d{9,}")) return Long.parseLong(v);
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd", "yyyy-MM"}) {
            ParsePosition pos = new ParsePosition(0);
            java.util.Date d = new SimpleDateFormat(f).parse(v, pos);
            if (d != null && pos.getIndex() == v.length()) return d.getTime();
        }
        return v;
    }

    private static Fail fail(String msg) {
        return new Fail(msg, null);
    }

    private static JSONObject ok(String msg) {
        return row("status", 0, "msg", msg);
    }

    private static JSONObject data(String msg, Object data) {
        JSONObject e = ok(msg);
        e.put("data", String.valueOf(data));
        return e;
    }

    private static JSONObject vo(Object vo) {
        JSONObject e = ok("ok");
        e.put("vo", vo);
        return e;
    }

    private static JSONObject list(List<JSONObject> rows) {
        JSONObject e = ok("ok");
        e.put("list", rows);
        return e;
    }

    // ---------------------------------------------------------------- HTTP

    private final class Req {
        final Map<String, String> p = new HashMap<>();
        /** Uploaded file parts: part name -> url of the stored file, in the order sent. */
        final Map<String, String> files = new LinkedHashMap<>();

        String s(String k) {
            return p.get(k) == null ? "" : p.get(k);
        }

        long l(String k) {
            return (long) d(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(p.get(k));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        JSONObject meOrNull() {
            Long id = tokens.get(p.get("token"));
            return id == null ? null : user(id);
        }

        JSONObject me() {
            JSONObject me = meOrNull();
            if (me == null) throw new Fail("请先登录", "1");
            return me;
        }

        long myId() {
            return me().getLongValue("userId");
        }

        /** The user named by the param, or the caller when it names none. */
        long userOrMe(String k) {
            return l(k) > 0 ? l(k) : myId();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] file = files.get(path);
            Route route = routes.get(path);
            if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html;charset=UTF-8" : "image/jpeg", file);
            } else if (route == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                // The server's default executor handles one exchange at a time, so the tables need no locks.
                Req r = parse(ex);
                JSONObject env;
                try {
                    env = route.answer(r);
                } catch (Fail f) {
                    env = row("status", 1, "msg", f.getMessage());
                    if (f.data != null) env.put("data", f.data);
                }
                send(ex, 200, "application/json;charset=UTF-8",
                        JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r.p, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find()) multipart(r, buf.toByteArray(), b.group(1));
        } else {
            form(r.p, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Map<String, String> params, String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads the parts of a multipart/form-data body: text parts as params, file parts kept under files/. */
    private void multipart(Req r, byte[] body, String boundary) {
        // ISO-8859-1 maps every byte to one char, so the text can be cut and turned back into the same bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                r.files.put(name.group(1), store(bytes, fileName.group(1).toLowerCase().endsWith(".png") ? ".png" : ".jpg"));
            } else {
                r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Keeps a file in memory and gives the url it is served at. */
    private String store(byte[] bytes, String extension) {
        String path = "files/" + id() + extension;
        files.put(path, bytes);
        return baseUrl() + path;
    }

    // ---------------------------------------------------------------- seed data

    private void seed() {
        String picture = store(Base64.getDecoder().decode(PNG), ".png");
        // The user agreement RegisterActivity links to.
        files.put("static/app/agreement.html", ("<html><head><meta charset=\"UTF-8\"><title>用户协议</title></head><body>"
                + "<h1>用户协议</h1><p>使用本应用即表示您同意遵守本协议。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        // The category tree of DEMAND_TYPE_CODE (group: category=service contents; ...), the groups named as
        // ReleaseCategoryActivity sorts them.
        String[] groups = {
                "教育培训:家教辅导=小学辅导,初中辅导,高中辅导;外语学习=英语口语,日语入门,四六级辅导;乐器教学=钢琴,吉他,古筝",
                "运动健康:健身陪练=力量训练,减脂塑形,瑜伽;球类运动=篮球,羽毛球,网球;游泳教学=蛙泳,自由泳,儿童游泳",
                "休闲娱乐:游戏陪玩=手游陪练,桌游,棋牌;摄影摄像=人像摄影,活动跟拍,视频剪辑;旅游向导=城市导览,周边游,美食探店",
                "技术服务:电脑维修=系统重装,硬件维修,数据恢复;网站开发=网页制作,小程序,后台开发;设计美工=海报设计,LOGO设计,PPT美化"};
        for (int g = 0; g < groups.length; g++) {
            int groupId = (g + 1) * 10;
            String[] group = groups[g].split(":");
            dict(groupId, "DEMAND_TYPE_CODE", group[0], 0, 0);
            String[] categories = group[1].split(";");
            for (int c = 0; c < categories.length; c++) {
                int categoryId = groupId + c + 1;
                String[] category = categories[c].split("=");
                dict(categoryId, "DEMAND_TYPE_CODE", category[0], groupId, 1);
                String[] contents = category[1].split(",");
                for (int i = 0; i < contents.length; i++) dict(categoryId * 10 + i + 1, "SERVICE_CONTENT", contents[i], categoryId, 2);
            }
        }
        String[] lists = {"JUBAO_TYPE:垃圾广告,色情低俗,人身攻击,欺诈信息,其他", "PRICE_UNIT:元/小时,元/次,元/天",
                "SERVICE_TIME:工作日白天,工作日晚上,周末,节假日", "XB_CODE:不限,男,女", "AGE_RANGE_CODE:不限,18-22岁,23-26岁,27岁以上",
                "SERVICE_VALIDE_CODE:3天,7天,15天,30天", "SERVICE_RATE_CODE:单次,每周一次,每周多次",
                "DEMANG_SERVICE_ADDRESS_TYPE:到我这里来,我到你那去", "POSITION_CODE:销售,客服,文员,技术开发,教育培训,餐饮服务",
                "EDUCATIONAL_CODE:高中,大专,本科,硕士,博士"};
        int id = 500;
        for (String line : lists) {
            String[] kv = line.split(":");
            for (String name : kv[1].split(",")) dict(++id, kv[0], name, 0, 0);
        }

        String[] enterprises = {
                "蓉城文化传媒有限公司|4.5|50-100人|民营|文化传媒|成都市锦江区红星路二段|专注校园活动与品牌推广。",
                "天府餐饮管理有限公司|4|100-500人|民营|餐饮|成都市武侯区科华北路|连锁餐饮，门店遍布成都。",
                "锦江教育咨询中心|5|20-50人|民营|教育培训|成都市锦江区东大街|中小学课外辅导机构。"};
        List<JSONObject> es = new ArrayList<>();
        for (String e : enterprises) {
            String[] f = e.split("\\|");
            es.add(row("enterpriseId", id(), "enterpriseName", f[0], "enterpriseShortName", f[0].substring(0, 4),
                    "enterpriseHead", picture, "enterpriseStar", Float.valueOf(f[1]), "enterpriseScale", f[2], "enterpriseProp", f[3],
                    "enterpriseIndustry", f[4], "enterpriseAddress", f[5], "enterpriseDescription", f[6], "auditStatus", "pass"));
        }
        for (String t : "传单派发,促销导购,家教,餐饮服务,活动协助".split(",")) {
            add(jobTypes, "id", "code", t, "name", t, "pid", 0, "pxh", jobTypes.size());
        }
        // title|enterprise|type|salary|pay unit|settled|tags|address|hours|description|lat|lon
        String[] js = {
                "周末传单派发|0|传单派发|100|day|day|急招|春熙路商圈|9:00-17:00|周末在春熙路派发活动传单，形象好、有责任心。|30.657|104.080",
                "商场促销员|0|促销导购|15|hour|week||太古里商场|10:00-18:00|负责新品试吃推广，普通话标准，有促销经验优先。|30.653|104.083",
                "初中数学家教|2|家教|80|hour|day|推荐|锦江区东大街|周末两小时|辅导初二学生数学，理工科在校生优先。|30.650|104.089",
                "餐厅服务员|1|餐饮服务|18|hour|month||武侯区科华北路|11:00-14:00|午餐高峰时段点餐传菜，可长期兼职。|30.630|104.077",
                "展会活动协助|0|活动协助|150|day|day|急招|世纪城会展中心|8:30-17:30|展会现场引导、物料发放，包午餐。|30.560|104.062",
                "英语口语家教|2|家教|100|hour|week||青羊区宽窄巷子附近|晚上两小时|陪练小学生英语口语，英语专业优先。|30.669|104.053"};
        for (String j : js) {
            String[] f = j.split("\\|", -1);
            long start = now() + (jobs.size() + 1) * DAY;
            add(jobs, "jobId", "jobTitle", f[0], "enterprisesBean", es.get(Integer.parseInt(f[1])), "jobType", f[2],
                    "jobSalary", Double.valueOf(f[3]), "jobPayType", f[4], "jobPayUp", f[5], "jobTags", f[6], "jobAddress", f[7],
                    "jobWorkTime", f[8], "jobDescription", f[9], "jobLocLat", Double.valueOf(f[10]), "jobLocLon", Double.valueOf(f[11]),
                    "jobWorkLat", Double.valueOf(f[10]), "jobWorkLon", Double.valueOf(f[11]), "jobStatus", "normal",
                    "jobReceiptorNumber", 10, "jobContact", "王经理", "jobPhone", "028-85550000", "jobRequiredAuth", false,
                    "jobDateStart", start, "jobDateEnd", start + 30 * DAY, "jobCreateTime", now(), "jobTime", now(), "jobViews", 0);
        }

        notices.add(row("globalNoticeId", id(), "globalNoticeContent", "欢迎来到校园技能平台，发布你的第一个技能吧！", "globalNoticeTime", now()));
        notices.add(row("globalNoticeId", id(), "globalNoticeContent", "实名认证后可获得更多报名机会。", "globalNoticeTime", now()));
        for (String name : new String[]{"校园活动", "技能达人"}) {
            slides.add(row("optionId", id(), "optionKey", "slide", "optionName", name, "optionContent", picture, "img", picture,
                    "optionDisabled", false, "optionCreateTime", now(), "pxh", slides.size()));
        }
        String[] rules = {"point|注册|完成注册|10", "point|发布动态|每发布一条动态|2", "credit|完成任务|每完成一次任务|5", "credit|实名认证|通过实名认证|10"};
        for (String rule : rules) {
            String[] f = rule.split("\\|");
            add(pointRules, "ruleId", "type", f[0], "ruleKey", f[1], "ruleTitle", f[1], "ruleContent", f[2],
                    "pointAmount", Integer.valueOf(f[3]), "creditAmount", f[3], "pxh", pointRules.size());
        }
        String[] qs = {"point|积分有什么用？|积分可用于提升用户等级，高于60分为高级用户。",
                "credit|信用分如何提高？|按时完成任务、通过实名认证都可以提高信用分。"};
        for (String q : qs) {
            String[] f = q.split("\\|");
            add(problems, "id", "type", f[0], "problemTitle", f[1], "problemDesc", f[2], "createTime", now());
        }
        docs.add(row("code", "head", "name", "钱包说明", "description", "钱包余额可用于支付任务报酬，也可提现到支付宝。"));
        docs.add(row("code", "cash", "name", "提现", "description", "提现金额最低5元，1-3个工作日到账。"));
        docs.add(row("code", "recharge", "name", "充值", "description", "支持支付宝、微信充值。"));
        String[] tags = {"性格:开朗,细心,靠谱", "爱好:篮球,摄影,旅行", "技能:编程,设计,外语"};
        for (String t : tags) {
            String[] f = t.split(":");
            tagProps.add(row("name", f[0]));
            for (String desc : f[1].split(",")) add(commonTags, "id", "tagProp", f[0], "tagDesc", desc);
        }

        // One demo user (13800000000 / password 123456) with a skill and a post, so the lists have content.
        JSONObject demo = newUser("13800000000", md5("123456"));
        long demoId = demo.getLongValue("userId");
        demo.putAll(row("userName", "小林", "userSchool", "四川大学", "userSex", 1));
        demo.getJSONObject("userProfilesBean").putAll(row("userAge", 21, "userSignature", "周末可以教数学"));
        add(missions, "missionId", "userId", demoId, "missionType", "02", "missionCode", 11, "missionStatus", "open",
                "missionCreateTime", now(), "missionLocLat", 30.630, "missionLocLon", 104.083,
                "bean", row("price", 60, "priceDictId", dictId("PRICE_UNIT", "元/次"), "address01", "我到你那去",
                        "serviceTimeDicts", dictId("SERVICE_TIME", "周末") + "", "serviceContentDicts", 112,
                        "serviceDesc", "数学专业大三学生，擅长初中数学辅导。", "skillAuthDicts", ""));
        add(dynamics, "dynamicId", "userId", demoId, "dynamicText", "今天在图书馆学习了一整天，收获满满！", "dynamicPictures", "",
                "dynamicPublic", "true", "dynamicLocShare", "false", "dynamicDevice", "Android", "picWidth", 0, "picHeight", 0,
                "dynamicTime", now());
    }

    private void dict(int id, String code, String name, int pid, int level) {
        dicts.add(row("id", id, "code", code, "name", name, "pid", pid, "level", level, "pxh", dicts.size()));
        dictNames.put(String.valueOf(id), name);
    }

    private int dictId(String code, String name) {
        return first(dicts, "code", code, "name", name).getIntValue("id");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
