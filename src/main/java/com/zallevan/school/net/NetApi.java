/*
 * Builds the app's network calls and hands them to the shared request queue held by the App
 * instance. The nested classes group the calls by feature. Each call picks a base URL, packs its
 * arguments into name/value string pairs and passes them to one of four execute helpers. The
 * helper chosen by the listener's result shape (list, single object, bare response or file upload)
 * creates the matching request, attaches the pairs and enqueues it. Results arrive only through
 * the listener. Most calls build their URL from the channel currently stored in App, so a channel
 * should be set before those calls. Pairs whose name or value is null are left out of the request.
 */
package com.zallevan.school.net;

import android.text.TextUtils;

import com.zallevan.school.App;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.ui.Defines;
import com.zallevan.school.vo.ChannelVO;
import com.zallevan.school.vo.DynamicPostVO;
import com.zallevan.school.vo.PayType;
import com.zallevan.school.vo.PointType;
import com.zallevan.school.vo.ResumePostVO;
import com.zallevan.school.vo.UserPostVO;
import com.zallevan.school.widget.DemandSignUpDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 接口类
 */
public class NetApi implements Api {
    /**
     * Copies each name/value pair onto the request in the order given, so params[i][0] is the name
     * and params[i][1] the value. A null or empty outer array attaches nothing. This lets a helper
     * be called with no pairs at all, or with the null that parseToParams returns for a null
     * object.
     */
    private static <T> void attachParams(BaseRequest<T> request, String[]... params) {
        if (params != null && params.length > 0) {
            for (String[] param : params) {
                // Pairs with no name are skipped instead of being added under a null key.
                if (param[0] == null) continue;
                // A null value drops the whole pair. Callers rely on this to leave optional fields
                // out, as jobList does for an empty type filter and the save methods do for a
                // missing id. A value wrapped in String.valueOf is never null here, because a null
                // String argument becomes the text "null".
                if (param[1] == null) continue;
                request.addParam(param[0], param[1]);
            }
        }
    }

    /**
     * Turns a plain data object into name/value pairs by reflection, using each field's name as
     * the parameter name. It returns null for a null object and otherwise an array with one {name,
     * value} row per non-null field. The upload methods in Dynamic and User feed this result
     * straight to executeFileRequest.
     */
    private static String[][] parseToParams(Object object) {
        if (object == null)
            return null;
        // Rows are collected in a list first because the number of non-null fields is known only
        // after every field has been read.
        List<String[]> listParams = new ArrayList<>();
        Class<?> clazz = object.getClass();
        // Walks from the object's own class up through its superclasses and stops at Object, so
        // fields that java.lang.Object declares are never read.
        while (clazz != null && !clazz.isAssignableFrom(Object.class)) {

            // getDeclaredFields returns every field declared in this one class, whatever its
            // access. Reflection makes no promise about their order, so the order of the rows
            // should not be relied on.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Private fields can only be read after being made accessible. Without this step
                // field.get would throw IllegalAccessException for them.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                try {
                    Object objectValue = field.get(object);
                    // Fields holding null are left out entirely instead of being sent empty.
                    if (objectValue != null) {
                        String value;
                        // Dates go out as milliseconds since the epoch. A Date 1500 ms after the
                        // epoch becomes "1500".
                        if (objectValue instanceof Date) {
                            value = String.valueOf(((Date) objectValue).getTime());
                        } else {
                            // Every other value uses its toString text. A boxed 3 becomes "3" and
                            // a Boolean true becomes "true".
                            value = String.valueOf(objectValue);
                        }
                        String[] param = {field.getName(), value};
                        listParams.add(param);
                    }
                } catch (IllegalAccessException e) {
                    // A field that still cannot be read is logged and skipped, and the walk
                    // continues with the remaining fields.
                    e.printStackTrace();
                }
            }

            // The subclass's fields are listed before its superclass's. If both declare a field
            // with the same name, two rows with that name are produced, the subclass's first.
            clazz = clazz.getSuperclass();
        }
        // The target array has exactly as many rows as the list, so toArray fills it in place. An
        // object with no non-null fields yields an empty array, not null.
        return listParams.toArray(new String[listParams.size()][2]);
    }

    /**
     * 返回list结果的请求
     */
    public static <T> void executeListRequest(String url, ResponseListener<ResponseList<T>> responseListener, String[]... params) {
        // This is the only helper that checks its URL. A null or empty URL is dropped silently and
        // the listener is never called.
        if (TextUtils.isEmpty(url))
            return;
        // The request is given the URL and the listener up front. Parameters are attached
        // afterwards but before it is queued, so the request goes out with all of them.
        ListRequest<T> listRequest = new ListRequest<T>(url, responseListener);
        // Parameters must be attached before the add below, because once queued the request may be
        // sent by the queue.
        attachParams(listRequest, params);
        // The queue belongs to the App singleton, so every request from this class shares one
        // queue.
        App.getInstance().getRequestQueue().add(listRequest);
    }

    /**
     * 返回对象结果的请求
     */
    public static <T> void executeBeanRequest(String url, ResponseListener<ResponseVo<T>> responseListener, String[]... params) {
        // There is no URL check here, unlike executeListRequest, so the URL is passed to
        // BeanRequest as given.
        BeanRequest<T> beanRequest = new BeanRequest<T>(url, responseListener);
        attachParams(beanRequest, params);
        App.getInstance().getRequestQueue().add(beanRequest);
    }

    /**
     * 返回Response结果的请求
     */
    public static void executeSimpleRequest(String url, ResponseListener<Response> responseListener, String[]... params) {
        // Used for calls whose reply is read only as a Response, not as a typed list or object.
        SimpleRequest simpleRequest = new SimpleRequest(url, responseListener);
        attachParams(simpleRequest, params);
        App.getInstance().getRequestQueue().add(simpleRequest);
    }

    /**
     * 文件上传请求
     */
    public static void executeFileRequest(String url, FileListener fileListener, String[]... params) {
        // FileRequest takes a FileListener in place of a ResponseListener. The pairs are attached
        // the same way as in the other helpers.
        FileRequest fileRequest = new FileRequest(url, fileListener);
        attachParams(fileRequest, params);
        App.getInstance().getRequestQueue().add(fileRequest);
    }

    /**
     * 获取服务器url地址
     */
    private static String getUrl(String path) {
        // The base comes from the system property school.server, or from the built-in default when
        // the property is unset. The path is appended as is, so a base set through the property
        // must end with a slash. For example a base of X/ with path api/getChannels gives
        // X/api/getChannels.
        return java.lang.System.getProperty("school.server", "https://203.0.113.10:9080/") + path;
    }

    /**
     * 获取频道服务器url
     */
    private static String getChannelUrl(String path) {
        // Reads the current channel from App on every call, so switching channels redirects later
        // calls at once.
        ChannelVO channelVO = App.getInstance().getChannel();
        if (channelVO != null)
            return channelVO.channelUrl + path;
        // With no channel set, only the bare path is returned, for example "login", so the request
        // goes out without a host.
        return path;
    }

    /**
     * Same as getChannelUrl but prefixed with the channel's separate message URL. The
     * message-related calls below use it.
     */
    private static String getChannelMessageUrl(String path) {
        ChannelVO channelVO = App.getInstance().getChannel();
        if (channelVO != null)
            return  channelVO.channelMessageUrl + path;
        return path;
    }

    /**
     * 系统 相关
     */
    public static class System {
        /**
         * Built on getUrl rather than the channel URL, so it works while App holds no channel.
         */
        public static <T> void getChannels(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(getUrl("api/getChannels"), listener);
        }

        /**
         * Sends only the mobile number to the channel's sendRegisterCode endpoint.
         */
        public static void sendRegisterCode(String mobile, ResponseListener<Response> listener) {
            executeSimpleRequest(getChannelUrl("sendRegisterCode"), listener, new String[][]{{"mobile", mobile}});
        }

        /**
         * Uses the channel's sendCode endpoint, which is separate from the registration code
         * endpoint above.
         */
        public static void sendChangePassWordCode(String mobile, ResponseListener<Response> listener) {
            executeSimpleRequest(getChannelUrl("sendCode"), listener, new String[][]{{"mobile", mobile}});
        }

        /**
         * Sends the five fields as separate pairs. A null inviteCode or regDevice is dropped by
         * attachParams, not sent empty.
         */
        public static <T> void register(String mobile, String code, String password,
                                        String inviteCode, String regDevice, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(getChannelUrl("register"), listener,
                    new String[]{"mobile", mobile},
                    new String[]{"code", code},
                    new String[]{"password", password},
                    new String[]{"inviteCode", inviteCode},
                    new String[]{"regDevice", regDevice});
        }

        /**
         * Sends the account, password and clientId. The reply is parsed as a single object of type
         * T through a ResponseVo.
         */
        public static <T> void login(String userAccount, String password, String clientId, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(getChannelUrl("login"), listener,
                    new String[]{"userAccount", userAccount},
                    new String[]{"password", password},
                    new String[]{"clientId", clientId});
        }

        /**
         * Sends mobile, code and new password together in one request.
         */
        public static void resetPassword(String mobile, String code, String password, ResponseListener<Response> listener) {
            executeSimpleRequest(getChannelUrl("resetPassword"), listener,
                    new String[]{"mobile", mobile},
                    new String[]{"code", code},
                    new String[]{"password", password});
        }

        /**
         * Takes no parameters and reads the whole dictionary from the channel server as one
         * object.
         */
        public static <T> void forDictAllList(ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(getChannelUrl("dict/forDictAllList.shtml"), listener);
        }

        /**
         * Sends both code and type to the fixed server's dictionary lookup. Results come back as a
         * list.
         */
        public static <T> void forDictListByCODE(String code, String type, ResponseListener<ResponseList<T>> listener) {
            executeListRequest(getUrl("api/dict/forDictListByCODE.shtml"), listener,
                    new String[]{"code", code}, new String[]{"type", type});
        }

        /**
         * Calls the same endpoint as forDictListByCODE but sends only the code, with no type.
         */
        public static <T> void forEducationBgByCODE(String code, ResponseListener<ResponseList<T>> listener) {
            executeListRequest(getUrl("api/dict/forDictListByCODE.shtml"), listener,
                    new String[][]{{"code", code}});
        }

        /**
         * The int pid is sent as its decimal text, so 12 becomes "12".
         */
        public static <T> void forDictListByPID(int pid, ResponseListener<ResponseList<T>> listener) {
            executeListRequest(getUrl("api/dict/forDictListByPID.shtml"), listener,
                    new String[][]{{"pid", String.valueOf(pid)}});
        }

        /**
         * device_platform is always sent as the literal "Android". The other four values come from
         * the caller.
         */
        public static void regDevice(String client_id, String device_brand, String device_model,
                                     String device_version, ResponseListener<Response> listener) {
            executeSimpleRequest(getUrl("api/regDevice"), listener,
                    new String[]{"client_id", client_id},
                    new String[]{"device_brand", device_brand},
                    new String[]{"device_model", device_model},
                    new String[]{"device_version", device_version},
                    new String[]{"device_platform", "Android"});
        }

        /**
         * Sends the old and new password to the fixed server, not the channel server.
         */
        public static void changePassword(String oldPassword, String newPassword, ResponseListener<Response> listener) {
            executeSimpleRequest(getUrl("api/changePassword"), listener,
                    new String[]{"oldPassword", oldPassword},
                    new String[]{"newPassword", newPassword});
        }

        /**
         * Both numbers are sent as decimal text. For example shareType 2 with sharePid 900 sends
         * "2" and "900".
         */
        public static <T> void createShare(int shareType, long sharePid, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(getChannelUrl("share/createShare.shtml"), listener,
                    new String[]{"shareType", String.valueOf(shareType)},
                    new String[]{"sharePid", String.valueOf(sharePid)});
        }

        /**
         * Takes no parameters of its own. Whatever identifies the session has to be added by the
         * request classes or the server.
         */
        public static void validToken(ResponseListener<Response> listener) {
            executeSimpleRequest(getUrl("api/user/validToken.shtml"), listener);
        }
    }

    /**
     * 任务 相关
     */
    public static class Mission {
        /**
         * Takes no parameters and reads one object from the channel's getIndexJobScrolls endpoint.
         */
        public static <T> void getIndexJobScrolls(ResponseListener<ResponseVo<T>> listener) {

            executeBeanRequest(getChannelUrl("getIndexJobScrolls"), listener);
        }

        /**
         * Longitude and latitude go out as selfLocLon and selfLocLat in Java double text, so 120.5
         * becomes "120.5". A null channel is sent as the text "null" because of the String.valueOf
         * wrapper.
         */
        public static <T> void getIndexNewJobs(String channel, double longitude, double lat,
                                               ResponseListener<ResponseList<T>> listener) {

            executeListRequest(getChannelUrl("getIndexNewJobs"), listener, new String[]{"channel", String.valueOf(channel)}, new String[]{"selfLocLon", String.valueOf(longitude)}, new String[]{"selfLocLat", String.valueOf(lat)});
        }

        /**
         * Takes no parameters and reads a list from the channel server.
         */
        public static <T> void forIndexDemandScoller(ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("forIndexDemandScoller"), listener);
        }

        /**
         * Sends location, mission type and code, with the code going out under the name
         * missionCode.
         */
        public static <T> void forIndexSkillList(double selfLocLon, double selfLocLat, String missionType,
                                                 String code, ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("forIndexSkillList"), listener, new String[]{"selfLocLon",
                    String.valueOf(selfLocLon)}, new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"missionType", missionType}, new String[]{"missionType", missionType},
                    new String[]{"missionCode", code});
        }

        /**
         * The first two rows are always missionCode and missionType, and the map's entries follow
         * in the map's iteration order. A null valueMap throws before anything is queued.
         */
        public static void saveMission(int missionId, String missionType, Map<String, String> valueMap,
                                       ResponseListener<Response> listener) {

            // The array needs room for the two fixed rows plus one per map entry. For example a
            // 3-entry map gives 5 rows, filled at indexes 2 to 4.
            String[][] params = new String[valueMap.size() + 2][2];
            params[0] = new String[]{"missionCode", String.valueOf(missionId)};
            params[1] = new String[]{"missionType", missionType};
            // The index starts at 2 so the map entries never overwrite the two fixed rows.
            int i = 2;
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                // An entry with a null key or value still takes a row, but attachParams skips it
                // when building the request.
                params[i] = new String[]{entry.getKey(), entry.getValue()};
                i++;
            }
            executeSimpleRequest(NetApi.getChannelUrl("mission/saveMission"), listener, params);
        }

        /**
         * Sends only userId and missionType, with no paging.
         */
        public static <T> void userMissionList(long userId, String missionType, ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("mission/userMissionList"), listener,
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"missionType", missionType});
        }

        /**
         * Looks up one mission by its id. The reply is parsed as a single object of type T.
         */
        public static <T> void missionDetail(int missionId, ResponseListener<ResponseVo<T>> listener) {

            executeBeanRequest(NetApi.getChannelUrl("mission/missionDetail"), listener,
                    new String[][]{{"missionId", String.valueOf(missionId)}});
        }

        /**
         * The type argument picks the endpoint. Defines.DEMAND_SEND gives userMissionList and any
         * other value gives userReceiptorMissionList. Both get the same five pairs.
         */
        public static <T> void userMissionList(long userId, String missionType, String missionStatus,
                                               int page, int pageSize, ResponseListener<ResponseList<T>> listener, int type) {

            executeListRequest(NetApi.getChannelUrl(type == Defines.DEMAND_SEND ? "mission/userMissionList" : "mission/userReceiptorMissionList"),
                    listener,
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)},
                    new String[]{"missionType", missionType},
                    new String[]{"missionStatus", missionStatus});
        }

        /**
         * A paged list of the users who took up the given mission.
         */
        public static <T> void missionReceiptors(int missionId, int page, int pageSize,
                                                 ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("mission/missionReceiptors"), listener,
                    new String[]{"missionId", String.valueOf(missionId)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Despite the plural name, acceptUserIds is a single long sent as decimal text.
         */
        public static void confirmAcceptedMission(int missionId, long acceptUserIds,
                                                  ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("mission/confirmAcceptedMission"), listener,
                    new String[]{"missionId", String.valueOf(missionId)},
                    new String[]{"acceptUserIds", String.valueOf(acceptUserIds)});
        }

        /**
         * Combines the caller's location with the price, price dictionary id and content from the
         * sign-up dialog's InfoVo. A null vo throws before anything is queued. A null price or
         * content only drops that pair.
         */
        public static void acceptMission(int missionId, double selfLocLon, double selfLocLat,
                                         DemandSignUpDialog.InfoVo vo, ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("mission/acceptMission"), listener,
                    new String[]{"missionId", String.valueOf(missionId)},
                    new String[]{"selfLocLon", String.valueOf(selfLocLon)},
                    new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"receptPrice", vo.price},
                    new String[]{"receptPriceDictId", String.valueOf(vo.dictId)},
                    new String[]{"receptContent", vo.content});
        }

        /**
         * The amount is an int sent as decimal text, so 1500 becomes "1500". The trade and pay
         * types are sent as given.
         */
        public static void payAcceptedMission(int missionId, long acceptUserId, String tradeType,
                                              String tradeCategory, int amount, String payType, ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("mission/payAcceptedMission"), listener,
                    new String[]{"missionId", String.valueOf(missionId)},
                    new String[]{"acceptUserId", String.valueOf(acceptUserId)},
                    new String[]{"tradeType", tradeType},
                    new String[]{"tradeCategory", tradeCategory},
                    new String[]{"amount", String.valueOf(amount)},
                    new String[]{"payType", payType});
        }

        /**
         * Sends only the mission id to the channel's delMission endpoint.
         */
        public static void delMission(int missionId, ResponseListener<Response> listener){

            executeSimpleRequest(NetApi.getChannelUrl("mission/delMission"), listener,
                    new String[][]{{"missionId", String.valueOf(missionId)}});
        }

        /**
         * Goes to the message server. Both values are wrapped in String.valueOf, so a null token
         * is sent as the text "null".
         */
        public static void delMessage(String token,long messageId,ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/deleteMessageById.shtml"),listener,new String[] {"token",String.valueOf(token)},new String[]{"id",String.valueOf(messageId)});
        }

        /**
         * Sends userId, messageType and token, in that order, to the deleteMessageByType endpoint.
         */
        public static void delOnePersonChat(long userId,String msgType,String token,ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/deleteMessageByType.shtml"),listener,new String[]{"userId",String.valueOf(userId)},new String[]{"messageType",String.valueOf(msgType)},new String[]{"token",String.valueOf(token)});
        }

        /**
         * Uses the same endpoint as delOnePersonChat but without a userId, so only the message
         * type and token go out.
         */
        public static void delTypeMessage(String token,String messageType,ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/deleteMessageByType.shtml"),listener,new String[]{"token",String.valueOf(token)},new String[]{"messageType",String.valueOf(messageType)});
        }

        /**
         * Sends the same three pairs as delOnePersonChat, in a different order.
         */
        public static void delPrivateMessage(long userId,String token,String messageType,ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/deleteMessageByType.shtml"),listener,
                    new String[]{"userId",String.valueOf(userId)},new String[]{"token",String.valueOf(token)},new String[]{"messageType",String.valueOf(messageType)});
        }

    }

    /**
     * 用户通知相关
     */
    public static class Message {
        /**
         * A paged list from the channel server, sent as page and pageSize in decimal text.
         */
        public static <T> void userSystemMessageList(int page, int pageSize, ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("systemMessage/userSystemMessageList"), listener,
                    new String[]{"page", String.valueOf(page)}, new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Although it names one message, the reply is parsed as a list.
         */
        public static <T> void systemMessageDetail(long messageId, ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("systemMessage/systemMessageDetail"), listener,
                    new String[][]{{"systemMessageId", String.valueOf(messageId)}});
        }

        /**
         * Sent to the message server. The userId parameter goes out as fromUserId.
         */
        public static void sendMessage(long userId, long toUserId, String content,
                                      ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelMessageUrl("app/sendMessage.shtml"), listener,
                    new String[]{"fromUserId", String.valueOf(userId)},
                    new String[]{"toUserId", String.valueOf(toUserId)},
                    new String[]{"content", content});
        }

        /**
         * Goes to the message server with the token, paging and message type. A null token or type
         * is sent as the text "null" because of the String.valueOf wrappers.
         */
        public static <T> void userMessageList(String token, int page, int pageSize,

                  String msgType, ResponseListener<ResponseList<T>> listener,boolean isPrivate) {

            executeListRequest(NetApi.getChannelMessageUrl("app/messageList.shtml"), listener,
                    new String[]{"token", String.valueOf(token)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)},
                    new String[]{"messageType", String.valueOf(msgType)});
        }

        /**
         * Sends the user id and dictionary id to the message server. A null dictId drops its pair.
         */
        public static <T> void userChatList(long userId, String dictId,

                                            ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelMessageUrl("app/userChatList.shtml"), listener,
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"dictId", dictId});
        }

        /**
         * The message id goes out under the name id, together with the markRead value passed as
         * given.
         */
        public static <T> void getMessageInfo(long messageId, String markRead,

                                              ResponseListener<ResponseVo<T>> listener) {

            executeBeanRequest(NetApi.getChannelMessageUrl("app/getMessageInfo.shtml"), listener,

                    new String[]{"id", String.valueOf(messageId)},
                    new String[]{"markRead", markRead});
        }

        /**
         * Takes no parameters and calls the channel server, not the message server.
         */
        public static void forUserStates(ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("user/forUserStates.shtml"), listener);
        }

        /**
         * Sends a single messageType pair. A null type leaves the request with no parameters.
         */
        public static void clearMessageCount(String messageType, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/clearMessageCount.shtml"), listener,
                    new String[][]{{"messageType", messageType}});
        }

        /**
         * Sends the message id under the name msgId.
         */
        public static void viewedMessage(long msgId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/viewedMessage.shtml"), listener,
                    new String[][]{{"msgId", String.valueOf(msgId)}});
        }

        /**
         * Sends only the userId, to the message server's viewChatMessage endpoint.
         */
        public static void viewChatMessage(long userId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelMessageUrl("app/viewChatMessage.shtml"), listener,
                    new String[][]{{"userId", String.valueOf(userId)}});
        }
    }

    /**
     * 积分 相关
     */
    public static class Point {

        /**
         * The PointType is sent as its toString text, so the server receives whatever that method
         * returns.
         */
        public static <T> void forPointRuleList(String channel, PointType type, int page, int pageSize,
                                                ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("pointRule/forPointRuleList.shtml"), listener,
                    new String[]{"channel", channel},
                    new String[]{"type", String.valueOf(type)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * A paged list from the channel's point trade history endpoint.
         */
        public static <T> void forUserPointTradeHistory(int page, int pageSize,
                                                        ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("pointRule/forUserPointTradeHistory.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Takes the same paging as forUserPointTradeHistory but calls the credit point history
         * endpoint.
         */
        public static <T> void forUserCreditPointTradeHistory(int page, int pageSize,
                                                              ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("pointRule/forUserCreditPointTradeHistory.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }
    }

    /**
     * 问题 相关
     */
    public static class Problem {

        /**
         * Takes the same parameters as Point.forPointRuleList, including the PointType sent as its
         * toString text, but calls the problem list endpoint.
         */
        public static <T> void forProblemList(String channel, PointType type, int page, int pageSize,
                                              ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("problem/forProblemList.shtml"), listener,
                    new String[]{"channel", channel},
                    new String[]{"type", String.valueOf(type)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }
    }

    /**
     * 评论通用 相关
     */
    public static class Comment {

        /**
         * The target id is sent under the name topicId.
         */
        public static <T> void commentList(String targetId, int page, int pageSize,
                                           ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("comment/commentList"), listener,
                    new String[]{"topicId", targetId}, new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Sends only topicId and content. The overload below adds token, channel and level.
         */
        public static void newComment(String targetId, String content, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("comment/newComment"), listener,
                    new String[]{"topicId", targetId},
                    new String[]{"content", content});
        }

        /**
         * The level int is sent as decimal text, and a null topicId goes out as the text "null".
         */
        public static void newComment(String topicId,String token, String channel,
                                      String content,int level, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("comment/newComment"), listener,
                    new String[]{"topicId", String.valueOf(topicId)},
                    new String[]{"token", token},
                    new String[]{"channel", channel},new String[]{"content", content},
                    new String[]{"level",String.valueOf(level)});
        }

        /**
         * Sends only the comment id.
         */
        public static void delComment(long commentId,ResponseListener<Response> listener){
            executeSimpleRequest(NetApi.getChannelUrl("comment/delComment"), listener,
                    new String[][]{{"commentId", String.valueOf(commentId)}});
        }
    }

    /**
     * 动态 相关
     */
    public static class Dynamic {
        /**
         * All non-null fields of the VO become upload parameters through parseToParams. A null vo
         * gives a request with no parameters.
         */
        public static void createDynamic(DynamicPostVO vo, FileListener fileListener) {
            executeFileRequest(NetApi.getChannelUrl("dynamic/createDynamic"), fileListener, parseToParams(vo));
        }

        /**
         * A type of 0 picks the general dynamicsList endpoint. Any other value picks
         * concernDynamics. The parameters are the same either way.
         */
        public static <T> void dynamicsList(double selfLocLon, double selfLocLat, int page, int pageSize,
                                            ResponseListener<ResponseList<T>> listener, int type) {

            executeListRequest(
                    NetApi.getChannelUrl(type == 0 ? "dynamic/dynamicsList" : "dynamic/concernDynamics"),
                    listener,
                    new String[]{"selfLocLon", String.valueOf(selfLocLon)},
                    new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Always calls dynamicsList and adds isSelf "true" and the userId, so it gets one user's
         * own posts.
         */
        public static <T> void dynamicsList(long userId, double selfLocLon, double selfLocLat, int page,
                                            int pageSize, ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("dynamic/dynamicsList"), listener,
                    new String[]{"selfLocLon", String.valueOf(selfLocLon)},
                    new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)},
                    new String[]{"isSelf", "true"},
                    new String[]{"userId", String.valueOf(userId)});
        }

        /**
         * Takes no parameters.
         */
        public static <T> void dynamicScroller(ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("dynamic/dynamicScroller"), listener);
        }

        /**
         * Sends the caller's location together with the dynamic id, and reads one object back.
         */
        public static <T> void dynamicDetail(double selfLocLon, double selfLocLat, long dynamicId,
                                             ResponseListener<ResponseVo<T>> listener) {

            executeBeanRequest(NetApi.getChannelUrl("dynamic/dynamicDetail"), listener,
                    new String[]{"selfLocLon", String.valueOf(selfLocLon)},
                    new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"dynamicId", String.valueOf(dynamicId)});
        }

        /**
         * Sends only the userId of the user to follow.
         */
        public static void concern(long userId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/concern"), listener,
                    new String[][]{{"userId", String.valueOf(userId)}});
        }

        /**
         * Same single parameter as concern, sent to the unconcern endpoint.
         */
        public static void unconcern(long userId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/unconcern"), listener,
                    new String[][]{{"userId", String.valueOf(userId)}});
        }

        /**
         * Sends the userId. The reply comes back as a bare Response, so any flag in it has to be
         * read from that Response.
         */
        public static void isconcern(long userId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/isconcern"), listener,
                    new String[][]{{"userId", String.valueOf(userId)}});
        }

        /**
         * A paged list from the channel's concernList endpoint.
         */
        public static <T> void concernList(int page, int pageSize,
                                           ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("dynamic/concernList"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Sends only the userId to the unInterest endpoint.
         */
        public static void unInterest(long userId,ResponseListener<Response> listener){
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/unInterest"),listener,
                    new String[][]{{"userId", String.valueOf(userId)}});
        }

        /**
         * Sends only the id of the dynamic to delete.
         */
        public static void delDynamic(long dynamicId,ResponseListener<Response> listener){
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/delDynamic"),listener,
                    new String[][]{{"dynamicId", String.valueOf(dynamicId)}});
        }

    }

    /**
     * 职业 相关
     */
    public static class Job {
        /**
         * Every argument goes through String.valueOf, so a null channel is sent as the text
         * "null", not dropped.
         */
        public static void isUserReceptoredJob(long jobId, String channel, long userId,
                                               ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("job/isUserReceptoredJob"), listener,
                    new String[]{"jobId", String.valueOf(jobId)},
                    new String[]{"channel", String.valueOf(channel)},
                    new String[]{"userId", String.valueOf(userId)});
        }

        /**
         * Calls the cancelReceiptoredJob endpoint, not a method-named cancelJob endpoint.
         */
        public static void cancelJob(String token, String channel, long jobId,
                                     ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("job/cancelReceiptoredJob"), listener,
                    new String[]{"token", String.valueOf(token)},
                    new String[]{"channel", String.valueOf(channel)},
                    new String[]{"jobId", String.valueOf(jobId)});
        }

        /**
         * Looks up one job by its id and reads one object back.
         */
        public static <T> void jobDetail(long jobId, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("job/jobDetail"), listener,
                    new String[][]{{"jobId", String.valueOf(jobId)}});
        }

        /**
         * An empty typeId or range becomes null, so its pair is dropped and the filter is omitted.
         * A null typeId or range throws on isEmpty. Other null strings, such as searchKey, are
         * dropped by attachParams.
         */
        public static <T> void jobList(String channel, String searchKey, double selfLocLon, double selfLocLat,
                                       String typeId, String range, String sort, String sortType, String jobPayUp,
                                       ResponseListener<ResponseList<T>> listener) {

            // For example, typeId "" leaves jobType out entirely, while "7" sends jobType=7.
            String jobTypeId = typeId.isEmpty() ? null : typeId;
            String searchDistance = range.isEmpty() ? null : range;
            // sort and sortType are renamed to sortField and sortOrder on the wire.
            executeListRequest(NetApi.getChannelUrl("job/jobList"), listener,
                    new String[]{"channel", channel},
                    new String[]{"searchKey", searchKey},
                    new String[]{"selfLocLon", String.valueOf(selfLocLon)},
                    new String[]{"selfLocLat", String.valueOf(selfLocLat)},
                    new String[]{"jobType", jobTypeId},
                    new String[]{"searchDistance", searchDistance},
                    new String[]{"sortField", sort},
                    new String[]{"sortOrder", sortType},
                    new String[]{"jobPayUp", jobPayUp});
        }

        /**
         * Takes no parameters.
         */
        public static <T> void jobTypeList(ResponseListener<ResponseList<T>> listener) {

            executeListRequest(NetApi.getChannelUrl("job/jobTypeList"), listener);
        }

        /**
         * Sends the job id with the caller's location, under the same selfLocLon and selfLocLat
         * names used elsewhere.
         */
        public static void acceptJob(long jobId,double lon, double lat,
                                     ResponseListener<Response> listener) {

            executeSimpleRequest(NetApi.getChannelUrl("job/acceptJob"), listener,
                    new String[]{"jobId", String.valueOf(jobId)},
                    new String[]{"selfLocLon", String.valueOf(lon)},
                    new String[]{"selfLocLat", String.valueOf(lat)}
                    );
        }

        /**
         * A paged list filtered by receiptorType, which is sent as given.
         */
        public static <T> void userReceiptorJobList(long userId, String receiptorType,
                int page, int pageSize, ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("job/userReceiptorJobList"), listener,

                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"receiptorType", receiptorType},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)}
                    );
        }
    }

    /**
     * 用户自身信息 相关
     */
    public static class User {
        /**
         * The account number and name go out as alipayAccount and alipayName.
         */
        public static void forSaveUserPayAccount(String accountNo,String accountName,ResponseListener<Response> listener){
            executeSimpleRequest(NetApi.getChannelUrl("user/forSaveUserPayAccount.shtml"), listener,
                    new String[]{"alipayAccount",accountNo},
                    new String[]{"alipayName",accountName}
                    );
        }

        /**
         * Takes no parameters and reads one object back.
         */
        public static <T> void forUserPayAccount(ResponseListener<ResponseVo<T>> listener) {

            executeBeanRequest(NetApi.getChannelUrl("user/forUserPayAccount.shtml"), listener);
        }

        /**
         * A paged list from the wallet trade history endpoint.
         */
        public static <T> void forUserWalletTradeHistory(int page, int pageSize,

                      ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserWalletTradeHistory.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * A null practiceId is left out, which is how a call without an id differs from one that
         * carries an existing id. The date strings are wrapped in String.valueOf, so a null date
         * is sent as the text "null".
         */
        public static void forSaveUserPractice(Long practiceId, long userId, String practiceName,
                                               String practiceContent,String practiceDateStart,String practiceDateEnd, ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelUrl("user/forSaveUserPractice.shtml"), listener,
                    new String[]{"practiceId",practiceId == null ? null:String.valueOf(practiceId)},
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"practiceName",practiceName},
                    new String[]{"practiceDateStart",String.valueOf(practiceDateStart)},
                    new String[]{"practiceDateEnd",String.valueOf(practiceDateEnd)},
                    new String[]{"practiceContent",practiceContent});
        }

        /**
         * A paged list from the channel's forUserPointsList endpoint.
         */
        public static <T> void forUserPointsList(int page, int pageSize,

              ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserPointsList.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Takes the same paging as forUserPointsList but calls forUserDocsList.
         */
        public static <T> void forUserDocsList(int page, int pageSize,

             ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserDocsList.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Both values are passed as given, so a null one drops its pair.
         */
        public static void forSaveUserTags(String tagProp, String userTags, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("user/forSaveUserTags.shtml"), listener,
                    new String[]{"tagProp", tagProp},
                    new String[]{"userTags", userTags});
        }

        /**
         * Follows the same pattern as forSaveUserPractice. A null educationId is dropped, while
         * null month strings become the text "null".
         */
        public static void forSaveUserEducation(Long educationId, long userId, String educationSchool,
                                                String educationProfessional,String educationMonthStart,String educationMonthEnd,
                                                ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("user/forSaveUserEducation.shtml"), listener,
                    new String[]{"educationId",educationId == null ? null:String.valueOf(educationId)},
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"educationSchool",educationSchool},
                    new String[]{"educationProfessional",educationProfessional},
                    new String[]{"educationMonthStart",String.valueOf(educationMonthStart)},
                    new String[]{"educationMonthEnd",String.valueOf(educationMonthEnd)});
        }

        /**
         * This paged variant uses the user/ path. UserTag.forUserTagPropList calls a different,
         * unpaged endpoint.
         */
        public static <T> void forUserTagPropList(int page, int pageSize,
                                                  ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserTagPropList.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Takes no parameters.
         */
        public static <T> void forUserProfileDetail(ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("user/forUserProfileDetail.shtml"), listener);
        }

        /**
         * A paged list from the forUserCreditPointsList endpoint.
         */
        public static <T> void forUserCreditPointsList(int page, int pageSize,
                    ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserCreditPointsList.shtml"), listener,
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Goes through the file upload helper. A null certificateId drops its pair, as in the
         * other save calls.
         */
        public static void forSaveUserCertificate(Long certificateId, long userId, String certificateName,
                                                  FileListener listener) {
            executeFileRequest(NetApi.getChannelUrl("user/forSaveUserCertificate.shtml"), listener,
                    new String[]{"certificateId", certificateId != null ? String.valueOf(certificateId) : null},
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"certificateName", certificateName});
        }

        /**
         * paySource is always "Android", and the PayType argument goes out as payType in its
         * toString text. The double amount uses Java's text form, so 10 becomes "10.0" and 12.5
         * becomes "12.5".
         */
        public static void recharge(PayType paySource, double payAmount,ResponseListener<Response> listener){

            executeSimpleRequest(NetApi.getChannelUrl("user/recharge"), listener,
                    new String[]{"payType",String.valueOf(paySource)},
                    new String[]{"paySource",String.valueOf("Android")},
                    new String[]{"payAmount",String.valueOf(payAmount)});

        }

        /**
         * Takes no parameters and reads the resume as one object.
         */
        public static <T> void forUserResume(ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("user/forUserResume.shtml"), listener);
        }

        /**
         * Turns the resume VO into parameters through parseToParams and sends them as a file
         * upload.
         */
        public static void forSaveResume(ResumePostVO vo, FileListener fileListener) {
            executeFileRequest(NetApi.getChannelUrl("user/forSaveResume.shtml"), fileListener, parseToParams(vo));
        }

        /**
         * Takes no parameters.
         */
        public static <T> void forUserWallet(ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("user/forUserWallet.shtml"), listener);
        }

        /**
         * Looks up another user's detail by id.
         */
        public static <T> void forUserDetail(long userId, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("user/forUserDetail.shtml"), listener, new String[][]{{"userId", String.valueOf(userId)}});
        }

        /**
         * Uploads the user VO's non-null fields through parseToParams.
         */
        public static void forSave(UserPostVO vo, FileListener fileListener) {
            executeFileRequest(NetApi.getChannelUrl("user/forSave.shtml"), fileListener, parseToParams(vo));
        }

        /**
         * Takes no parameters.
         */
        public static <T> void forUserCertificateList(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserCertificateList.shtml"), listener);
        }

        /**
         * Calls the userTipsConfig path, not user/.
         */
        public static <T> void forUserTipsConfigList(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("userTipsConfig/forUserTipsConfigList"), listener);
        }

        /**
         * Sends the numeric id and the status string.
         */
        public static void saveUserTipsConfig(int id, String status, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("userTipsConfig/saveUserTipsConfig"), listener,
                    new String[]{"id", String.valueOf(id)},
                    new String[]{"status", status});
        }
        /**
         * Takes no parameters.
         */
        public static <T> void forUserIdeaList(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/forUserIdeaList.shtml"),listener);
        }

        /**
         * The description is sent under the name ideaDesc.
         */
        public static void forFeedBackUserIdea(String desc,ResponseListener<Response> listener)
        {
            executeSimpleRequest(NetApi.getChannelUrl("user/forFeedBackUserIdea.shtml"), listener,
                    new String[][]{{"ideaDesc", desc}});
        }

    }

    /**
     * 提现 相关
     */
    public static class Cash {
        /**
         * The type argument is sent as status. The cashType argument is not used in building the
         * request.
         */
        public static <T> void forCashList(long userId, String type, int page, int pageSize,
                                           ResponseListener<ResponseList<T>> listener, int cashType) {
            executeListRequest(NetApi.getChannelUrl("cash/forCashList.shtml"), listener,
                    new String[]{"userId", String.valueOf(userId)},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)},
                    new String[]{"status", type});
        }

        /**
         * The amount is passed through as text, exactly as the caller formatted it.
         */
        public static void applyCash(String amount, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("cash/applyCash.shtml"), listener,
                    new String[][]{{"amount", amount}});
        }
    }

    /**
     * 收藏 相关
     */
    public static class Favorite {

        /**
         * The dictId is sent as favoriteKey along with the paging values.
         */
        public static <T> void favoriteList(String dictId, int page, int pageSize,
                                            ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("favorite/favoriteList"), listener,
                    new String[]{"favoriteKey", dictId},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * mark, unmark and ismark all send the same single favoriteKey pair and differ only in
         * endpoint.
         */
        public static void mark(String dictId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("favorite/mark"), listener,
                    new String[][]{{"favoriteKey", dictId}});
        }

        /**
         * Sends the same favoriteKey pair as mark, to the unmark endpoint.
         */
        public static void unmark(String dictId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("favorite/unmark"), listener,
                    new String[][]{{"favoriteKey", dictId}});
        }

        /**
         * The reply comes back as a bare Response, unlike Praise.praiseIsmark, which reads an
         * object.
         */
        public static void ismark(String dictId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("favorite/ismark"), listener,
                    new String[][]{{"favoriteKey", dictId}});
        }
    }

    /**
     * 点赞 相关
     */
    public static class Praise {
        /**
         * The dictId is sent as praiseKey along with the paging values.
         */
        public static <T> void praiseList(String dictId, int page, int pageSize,
                                          ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("praise/praiseList"), listener,
                    new String[]{"praiseKey", dictId},
                    new String[]{"page", String.valueOf(page)},
                    new String[]{"pageSize", String.valueOf(pageSize)});
        }

        /**
         * Sends one praiseKey pair to praise/mark.
         */
        public static void praiseMark(String dictId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("praise/mark"), listener,
                    new String[][]{{"praiseKey", dictId}});
        }

        /**
         * Sends the same praiseKey pair as praiseMark, to the unmark endpoint.
         */
        public static void praiseUnmark(String dictId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("praise/unmark"), listener,
                    new String[][]{{"praiseKey", dictId}});
        }

        /**
         * Parsed as a single object of type T, unlike the other praise calls.
         */
        public static <T> void praiseIsmark(String dictId, ResponseListener<ResponseVo<T>> listener) {
            executeBeanRequest(NetApi.getChannelUrl("praise/ismark"), listener,
                    new String[][]{{"praiseKey", dictId}});
        }

        /**
         * Calls the dynamic/praise path with the dynamic id instead of a praiseKey.
         */
        public static void praiseDynamic(long dynamicId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/praise/praiseDynamic"), listener,
                    new String[][]{{"dynamicId", String.valueOf(dynamicId)}});
        }

        /**
         * Sends the same dynamicId pair as praiseDynamic, to the cancel endpoint.
         */
        public static void cancelPraiseDynamic(long dynamicId, ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("dynamic/praise/cancelPraiseDynamic"), listener,
                    new String[][]{{"dynamicId", String.valueOf(dynamicId)}});
        }
    }

    /**
     * 举报 相关
     */
    public static class Inform {
        /**
         * The int type is sent under the name dictId, next to the referenced item's type and id.
         */
        public static void forSave(String refType, long refId, int type,
                                   ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("inform/forSave.shtml"), listener,
                    new String[]{"refType", refType},
                    new String[]{"refId", String.valueOf(refId)},
                    new String[]{"dictId", String.valueOf(type)});
        }
    }

    /**
     * 用户标签 相关
     */
    public static class UserTag {
        /**
         * Takes no parameters.
         */
        public static <T> void forUserTagList(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/tag/forUserTagList.shtml"), listener);
        }

        /**
         * The type argument goes out as tagProp.
         */
        public static <T> void forUserCommonTagList(String type,ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/tag/forUserCommonTagList.shtml"), listener,
                    new String[][]{{"tagProp", type}});
        }

        /**
         * Unpaged, unlike User.forUserTagPropList, and calls the user/tag path.
         */
        public static <T> void forUserTagPropList(ResponseListener<ResponseList<T>> listener) {
            executeListRequest(NetApi.getChannelUrl("user/tag/forUserTagPropList.shtml"), listener);
        }

        /**
         * The ids are passed as one string under tagIds, in whatever format the caller joined
         * them.
         */
        public static void forSaveTagCommon(String ids,ResponseListener<Response> listener) {
            executeSimpleRequest(NetApi.getChannelUrl("user/tag/forSaveTagCommon.shtml"), listener,new String[][]{{"tagIds", ids}});
        }

        /**
         * The tag id is sent under the name userTagId.
         */
        public static void forDelete(String tagId,ResponseListener<Response> listener){
            executeSimpleRequest(NetApi.getChannelUrl("user/tag/forDelete.shtml"), listener,new String[][]{{"userTagId", tagId}});
        }
    }


}
