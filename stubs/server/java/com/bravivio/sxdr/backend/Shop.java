// Stand-in for the app's own backend server (ServerUrl.mainUrl): the endpoints and their state.
package com.bravivio.sxdr.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's shop backend (the mobile/* endpoints that ServerUrl names): the catalogue
 * comes from data.json, every other thing (accounts, carts, addresses, orders, coupons, posts,
 * comments, likes, contacts, favourites, withdrawals, money records, system messages) is state held
 * here and changed by the requests. ShopServer wraps each answer in the app's envelope. Property
 * names are the bean properties of the app's entity classes.
 */
class Shop {

    /** A failed request: the message is shown by the app. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** A successful answer: the message to show and the data. */
    static class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /**
     * Items per page for page(): page 1 holds items 0 to 9, page 3 holds items 20 to 29.
     */
    static final int PAGE_SIZE = 10;
    /**
     * The parsed data file. The code reads its catalogue arrays (products, types, activities,
     * describes, coupons, groups, places), the transport and rewards objects, the drivers phone
     * list, hotKeys, adverts and wxAppId.
     */
    final JSONObject data;
    /**
     * Server state held in memory, one list of JSON records per kind, each record keyed by an id
     * from record(). takes are the coupons a user holds, dynamics are moment posts, and records
     * are balance movements.
     */
    final List<JSONObject> users = new ArrayList<>(), carts = new ArrayList<>(), addresses = new ArrayList<>(),
            orders = new ArrayList<>(), takes = new ArrayList<>(), dynamics = new ArrayList<>(), comments = new ArrayList<>(),
            contacts = new ArrayList<>(), collections = new ArrayList<>(), withdrawals = new ArrayList<>(),
            records = new ArrayList<>(), messages = new ArrayList<>(), applications = new ArrayList<>();
    /**
     * Units ordered per productId since start. sales() adds them on top of the data file's
     * productMonthCount, and addOrder raises them.
     */
    final Map<String, Integer> sold = new HashMap<>();
    final Random random = new Random();
    /**
     * The last id given out. record() increments it before use, so the first record gets 1001 and
     * ids never repeat across the kinds of record.
     */
    private int seq = 1000;
    /**
     * The current request's parameters, replaced at the start of each call and read by param, list
     * and number. Calls must therefore not overlap, or one would read the other's parameters.
     */
    private Map<String, String> params;
    /** The URL the request came to, http://HOST/shop/. */
    String base;

    Shop(JSONObject data) {
        this.data = data;
        // the city groups stand on the chat server under their names (the chat stand-in,
        // com.hyphenate.chat.EMGroupManager, reads them when the app joins one)
        for (JSONObject g : cat("groups")) System.setProperty("hyphenate.group." + g.getString("groupCode"), g.getString("groupName"));
    }

    /**
     * Dispatches one request by endpoint name. Each case reads parameters through param, changes
     * the lists above and returns an Ok, or throws Fail. Changes made before a Fail is thrown stay
     * in place.
     */
    Ok call(String name, Map<String, String> params) {
        this.params = params;
        // Shared by the cases for the user record (u) and the order record (o) that each one works
        // on.
        JSONObject u, o;
        switch (name) {
            // ---- accounts
            case "sendCode": {
                // type "0" or "2" is for phones that are not yet registered, and "1" or "3" is for
                // registered ones. Any other type skips both checks.
                String phone = param("phone"), type = param("type");
                // A "1" followed by ten digits, eleven in all, for example 13800000000.
                if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
                boolean known = byPhone(phone) != null;
                if (known && ("0".equals(type) || "2".equals(type))) throw new Fail("该手机号已注册");
                if (!known && ("1".equals(type) || "3".equals(type))) throw new Fail("该手机号未注册");
                // Six digits, zero padded, so 4217 becomes "004217". It replaces any earlier code
                // stored for the phone, and checkCode reads it from there.
                String code = String.format("%06d", random.nextInt(1000000));
                ShopServer.CODES.put(phone, code);
                System.out.println("[sxdr backend] 验证码 " + phone + ": " + code);
                return new Ok("验证码已发送", null);
            }
            case "register": {
                // checkCode removes the code once it matches, so a code serves one request only.
                checkCode();
                if (byPhone(param("phone")) != null) throw new Fail("该手机号已注册");
                // State "1" marks an account made with a phone. loginAuthorize makes "0" accounts
                // without a phone, and bindUserPhone later sets them to "1".
                u = newUser("1");
                u.fluentPut("userPhone", param("phone")).fluentPut("userPassword", password("password"));
                return new Ok("注册成功", null);
            }
            case "login":
                u = byPhone(param("phone"));
                if (u == null) throw new Fail("该手机号未注册");
                // The password is compared exactly as it was stored by register, resetPassword or
                // modifyPassword.
                if (!param("password").equals(u.getString("userPassword"))) throw new Fail("密码错误");
                return new Ok("登录成功", self(u));
            case "loginAuthorize": {
                // authorize is a JSON object text: userID is the key the user is matched on, and
                // nickname and icon are optional. A missing or empty authorize gives an empty id
                // and fails below.
                JSONObject auth = JSON.parseObject(param("authorize"));
                String openId = auth == null ? "" : auth.getString("userID");
                if (empty(openId)) throw new Fail("授权信息无效");
                u = find(users, "authId", openId);
                if (u == null) {
                    u = newUser("0");
                    u.put("authId", openId);
                    // Without a nickname the account keeps the default one that newUser gave it,
                    // made from its id.
                    if (!empty(auth.getString("nickname"))) u.put("userNickName", auth.getString("nickname"));
                    u.put("userHeadImg", auth.getString("icon"));
                }
                return new Ok("登录成功", self(u));
            }
            case "resetPassword":
                checkCode();
                u = byPhone(param("phone"));
                if (u == null) throw new Fail("该手机号未注册");
                u.put("userPassword", password("password"));
                return new Ok("密码已重置,请重新登录", null);
            case "modifyPassword":
                u = user();
                // The old password is checked before the two new entries are compared. password()
                // then checks the 6 to 18 length rule.
                if (!param("oldPassword").equals(u.getString("userPassword"))) throw new Fail("原密码错误");
                if (!param("newPassword").equals(param("reNewPassword"))) throw new Fail("两次输入的新密码不一致");
                u.put("userPassword", password("newPassword"));
                return new Ok("密码修改成功", null);
            case "modifyPayPassword":
                checkCode();
                u = user();
                // The phone must be the account's own, since the code was sent to that phone.
                if (!param("phone").equals(u.getString("userPhone"))) throw new Fail("手机号与当前账号不符");
                u.put("payPassword", password("payPassword"));
                return new Ok("支付密码设置成功", null);
            case "bindUserPhone":
                checkCode();
                u = user();
                // Fails when any account holds the phone, including this one.
                if (byPhone(param("phone")) != null) throw new Fail("该手机号已被绑定");
                u.fluentPut("userPhone", param("phone")).fluentPut("userState", "1");
                return new Ok("绑定成功", self(u));
            case "refreshUserInfo": {
                u = user();
                // userId names whose info is asked for, and mainUserId names the viewer. The
                // user's own info gets the full self view. Anyone else gets the public view, with
                // contactState "1" and a mark name when the two are friends.
                String me = param("mainUserId");
                if (me.equals(u.getString("userId"))) return new Ok("", self(u));
                JSONObject v = pub(u), c = friendship(me, u.getString("userId"));
                v.put("contactState", c == null ? "0" : "1");
                if (c != null) v.put("markName", markFor(c, me));
                return new Ok("", v);
            }
            case "modifyUserInfo":
                u = user();
                // Only keys the request holds are changed. A key sent with an empty value clears
                // the field.
                for (String k : new String[]{"userNickName", "address", "userBirthday", "billTitle", "billContent"})
                    if (params.containsKey(k)) u.put(k, param(k));
                // the app shows head pictures by their URL as given (product pictures: by the path)
                if (params.containsKey("memberHeadImg")) u.put("userHeadImg", base + param("memberHeadImg"));
                return new Ok("修改成功", self(u));
            case "searchUsers": {
                String key = param("searchKey");
                // The key is matched as a part of a phone number, so "138" finds every phone
                // containing it. An empty key finds no one.
                return new Ok("", map(page(filter(users, x -> !key.isEmpty() && str(x, "userPhone").contains(key))), this::pub));
            }
            // ---- catalogue
            case "showIndexData": {
                // The feed is a list: the head object holding adverts comes first, then type "6"
                // activity views, then describes of type "5", "3" and "4", in that order.
                JSONArray home = new JSONArray();
                JSONObject head = new JSONObject();
                head.put("advert", data.get("adverts"));
                home.add(head);
                // The app sends no place: the feed is for the caller's city, as a server places its
                // caller by its address. Every caller here is on this machine, which the AMap
                // stand-in's setting amap.city places. A city without a group has no shop: the head alone.
                String city = System.getProperty("amap.city", "杭州市");
                // A group matches when its city string occurs inside the setting.
                if (cat("groups").stream().noneMatch(g -> city.contains(g.getString("city")))) return new Ok("", home);
                for (JSONObject a : cat("activities"))
                    if ("6".equals(a.getString("activityType"))) home.add(activityView(a));
                for (String type : new String[]{"5", "3", "4"})
                    for (JSONObject d : cat("describes")) if (type.equals(d.getString("activityType"))) home.add(d);
                return new Ok("", home);
            }
            case "showProductTypes":
                // Top-level types are those whose parentId is "0"; showProductType lists the
                // children of a given parentId.
                return new Ok("", filter(cat("types"), t -> "0".equals(t.getString("parentId"))));
            case "showProductType":
                return new Ok("", filter(cat("types"), t -> param("parentId").equals(t.getString("parentId"))));
            case "showProduct": {
                String type = param("typeId");
                // Lists products of the type itself and of its direct child types. searchKey
                // filters them, sort() orders and views them, and page() then cuts out one page.
                return new Ok("", page(sort(filter(cat("products"), x -> matches(x) && (type.equals(x.getString("typeId"))
                        || type.equals(typeOf(x).getString("parentId")))))));
            }
            case "searchProduct":
                return new Ok("", page(sort(filter(cat("products"), this::matches))));
            case "showHotProduct": {
                List<JSONObject> hot = filter(cat("products"), this::matches);
                // Sorted by sales, highest first. sort() only reorders when a sort parameter is
                // given, and List.sort is stable, so with no sort parameter the sales order stays.
                hot.sort(Comparator.comparingInt(x -> -sales(x)));
                return new Ok("", page(sort(hot)));
            }
            case "showActivity": {
                // An empty describeId takes every activity of the type. matches() then tests
                // searchKey against the merged activity view.
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : cat("activities"))
                    if (param("activityType").equals(a.getString("activityType"))
                            && (param("describeId").isEmpty() || param("describeId").equals(a.getString("describeId"))))
                        list.add(activityView(a));
                return new Ok("", page(sort(filter(list, this::matches))));
            }
            case "showHotKeys":
                return new Ok("", data.get("hotKeys"));
            case "showProductDetails": {
                JSONObject pr = product(param("productId")), v = productView(pr);
                // productPostage carries the order amount from which freight is free, not a fee.
                v.put("productPostage", data.getJSONObject("transport").getString("freeMoney"));
                // The other products of the same typeId, as full product views.
                v.put("likeProducts", map(filter(cat("products"), x -> x != pr && str(x, "typeId").equals(pr.getString("typeId"))), this::productView));
                List<JSONObject> newest = productComments(pr.getString("productId"));
                // Newest first, as productComments reverses the list; at most five.
                v.put("newComment", map(newest.subList(0, Math.min(5, newest.size())), this::commentView));
                return new Ok("", v);
            }
            case "showComment": {
                String type = param("commentType");
                // An empty commentType or "-1" takes every review. Otherwise the type is one of
                // the kind codes from kinds().
                List<JSONObject> list = filter(productComments(param("targetId")), c -> type.isEmpty() || "-1".equals(type) || kinds(c).contains(type));
                return new Ok("", map(page(list), this::commentView));
            }
            case "countComment": {
                List<JSONObject> list = productComments(param("targetId"));
                JSONObject count = new JSONObject();
                String[] keys = {"count_b", "count_c", "count_d", "count_e"};
                // count_a is the total, and count_b to count_e count kinds "0" to "3". One level 5
                // review with pictures adds one to count_a, count_b and count_e.
                count.put("count_a", String.valueOf(list.size()));
                for (int i = 0; i < 4; i++) {
                    String kind = String.valueOf(i);
                    count.put(keys[i], String.valueOf(list.stream().filter(c -> kinds(c).contains(kind)).count()));
                }
                return new Ok("", count);
            }
            case "addComment": {
                u = user();
                if (param("commentContent").isEmpty()) throw new Fail("请输入评论内容");
                JSONObject c = record("commentId");
                c.fluentPut("userId", u.getString("userId")).fluentPut("commentContent", param("commentContent"));
                c.fluentPut("targetType", param("targetType")).fluentPut("targetId", param("targetId")).fluentPut("commentDateTime", now());
                // targetType "0" is a product review tied to a bought order line. Any other value
                // is a comment on a moment.
                if ("0".equals(param("targetType"))) {
                    // Called only for its check: it throws when the product does not exist.
                    product(param("targetId"));
                    o = find(orders, "orderId", param("orderId"));
                    if (o == null || !u.getString("userId").equals(o.getString("userId"))) throw new Fail("订单不存在");
                    JSONObject line = null;
                    // When the product appears on several lines, the last of them is used.
                    for (JSONObject x : o.getJSONArray("products").toJavaList(JSONObject.class))
                        if (param("targetId").equals(x.getString("productId"))) line = x;
                    // Only products of an order in state "3", waiting for review, can be reviewed.
                    if (line == null || !"3".equals(o.getString("orderState"))) throw new Fail("该商品不能评价");
                    if (!"0".equals(line.getString("commentCount"))) throw new Fail("该商品已评价");
                    // Marks the order line reviewed. reviewed() reads this flag for showOrders and
                    // refreshOrderState.
                    line.put("commentCount", "1");
                    // A review sent without a level counts as level 5, that is as good.
                    c.fluentPut("orderId", param("orderId")).fluentPut("commentLevel", param("commentLevel").isEmpty() ? "5" : param("commentLevel"));
                    c.put("commentImages", files(list("image")));
                } else {
                    dynamic(param("targetId"));
                    // toUserId "-1" means a reply to nobody in particular, and commentView then
                    // adds no toUser.
                    c.fluentPut("parentId", param("parentId")).fluentPut("toUserId", param("toUserId").isEmpty() ? "-1" : param("toUserId"));
                }
                comments.add(c);
                return new Ok("评论成功", commentView(c));
            }
            // ---- cart
            case "addShopCar": {
                u = user();
                JSONObject pr = product(param("productId"));
                // standardId "-1" stands for the product with no standard. Any other id must exist
                // on the product, or standard() throws.
                String sid = param("standardId").isEmpty() ? "-1" : param("standardId");
                if (!"-1".equals(sid)) standard(pr, sid);
                // productCount may be negative to lower a cart line; a value that is not a number
                // counts as 1.
                int n = number("productCount", 1);
                JSONObject c = null;
                for (JSONObject x : carts)
                    if (str(x, "userId").equals(u.getString("userId")) && str(x, "productId").equals(pr.getString("productId"))
                            && str(x, "standardId").equals(sid)) c = x;
                // For example, a line holding 2 with n = -1 becomes 1, while n = -3 would give -1
                // and fail. A new line starts from 0, so a negative n fails for it.
                int count = (c == null ? 0 : c.getIntValue("productCount")) + n;
                if (count < 1) throw new Fail("不能再减啦");
                if (c == null) {
                    c = record("carId");
                    c.fluentPut("userId", u.getString("userId")).fluentPut("productId", pr.getString("productId"));
                    c.fluentPut("standardId", sid).fluentPut("carDateTime", now());
                    carts.add(c);
                }
                c.put("productCount", String.valueOf(count));
                // The message depends only on the sign of n: adding, or changing by a zero or
                // negative count.
                return new Ok(n > 0 ? "加入购物车成功" : "修改成功", cartView(c));
            }
            case "showShopCar":
                u = user();
                return new Ok("", map(mine(carts, u), this::cartView));
            case "deleteShopCar":
                if (list("carId").isEmpty()) throw new Fail("没有可以删除的商品");
                // Takes the ids from carId[0], carId[1] and so on, and removes every cart line
                // with one of them.
                carts.removeIf(c -> list("carId").contains(c.getString("carId")));
                return new Ok("删除成功", null);
            case "checkTransport":
                // With freeMoney 99 and fee 10, money=80 answers "10" and money=120 answers "0".
                return new Ok("", money(freight(Double.parseDouble(param("money")))));
            // ---- addresses
            case "addAddress": {
                u = user();
                // Only name, phone and details are required. The other keys are stored as given,
                // or as "" when absent.
                if (param("userName").isEmpty() || param("userPhone").isEmpty() || param("details").isEmpty()) throw new Fail("请填写完整的收货地址");
                JSONObject a = record("addressId");
                for (String k : new String[]{"userId", "userName", "userPhone", "province", "city", "area", "details", "postal", "latitude", "longitude"})
                    a.put(k, param(k));
                // Worked out before the add: the user's first address becomes the default whatever
                // addressState says.
                boolean first = mine(addresses, u).isEmpty();
                addresses.add(a);
                // Set to "0" first so that only makeDefault ever marks an address as "1".
                a.put("addressState", "0");
                if (first || "1".equals(param("addressState"))) makeDefault(a);
                return new Ok("添加成功", a);
            }
            case "showAddress":
                return new Ok("", mine(addresses, user()));
            case "deleteAddress": {
                JSONObject a = address(user(), param("addressId"));
                addresses.remove(a);
                List<JSONObject> rest = mine(addresses, user());
                // When the default address is removed, the user's first remaining address becomes
                // the default.
                if ("1".equals(a.getString("addressState")) && !rest.isEmpty()) makeDefault(rest.get(0));
                return new Ok("删除成功", null);
            }
            case "setAddress":
                // The parameter is read under the name addresssId, as written.
                makeDefault(address(user(), param("addresssId")));
                return new Ok("设置成功", null);
            case "showDefaultAddress":
                return new Ok("", defaultAddress(user()));
            // ---- orders
            case "addOrder":
                return addOrder(user());
            case "showOrders":
                u = user();
                // an order whose goods are all reviewed is no longer waiting for a review, though
                // refreshOrderState has not yet moved it on
                return new Ok("", map(page(filter(mine(orders, u), x -> param("orderState").equals(x.getString("orderState"))
                        && !("3".equals(x.getString("orderState")) && reviewed(x)))), this::orderView));
            case "showOrderDetails":
                o = find(orders, "orderCode", param("orderCode"));
                // Looked up by orderCode and checked against the userId parameter without calling
                // user(), so a missing user gives the not-found message too.
                if (o == null || !param("userId").equals(o.getString("userId"))) throw new Fail("订单不存在");
                return new Ok("", orderView(o));
            case "setOrderState": {
                o = order("orderCode");
                String state = param("orderState"), now = o.getString("orderState");
                // Allowed moves: to "3" (goods received) only from "2"; to "5" (cancel) from "0"
                // or "1"; to "6" (delete) from "3", "7" or "4". Any other target fails.
                boolean allowed = "3".equals(state) ? "2".equals(now) : "5".equals(state) ? "0".equals(now) || "1".equals(now)
                        : "6".equals(state) && ("3".equals(now) || "7".equals(now) || "4".equals(now));
                if (!allowed) throw new Fail("当前订单状态不能进行此操作");
                // Only balance payment sets paid, so a cancelled cash-on-delivery order in state
                // "1" gets no refund.
                if ("5".equals(state) && o.getBooleanValue("paid"))
                    addMoney(find(users, "userId", o.getString("userId")), o.getDoubleValue("orderPrice"), "4", "订单退款");
                o.put("orderState", state);
                return new Ok("3".equals(state) ? "确认收货成功" : "5".equals(state) ? "订单已取消" : "订单已删除", null);
            }
            case "refreshOrderState":
                o = order("orderId");
                // Moves an order from "3" to "7" once every line has been reviewed. Otherwise the
                // state stays and only the review is acknowledged.
                if ("3".equals(o.getString("orderState")) && reviewed(o)) {
                    o.put("orderState", "7");
                    return new Ok("订单已完成", null);
                }
                return new Ok("评价成功", null);
            case "backOrder":
                o = order("orderId");
                // A return can be asked for only after receipt, in state "3" or "7".
                if (!"3".equals(o.getString("orderState")) && !"7".equals(o.getString("orderState"))) throw new Fail("该订单不能申请退货");
                o.fluentPut("orderState", "4").fluentPut("backReason", param("backReason"));
                return new Ok("退货申请已提交", null);
            case "checkDriver":
                if (!isDriver(user())) throw new Fail("您还不是认证司机");
                return new Ok("您是认证司机", null);
            case "showAroundDriver": {
                o = order("orderId");
                List<Object> list = new ArrayList<>();
                // Drivers nearby are other users' self-driven orders now in delivery (state "2")
                // whose address is within 1000 m of this order's address. Each is listed by its
                // owner's public view plus that driver order's id.
                for (JSONObject d : orders)
                    if (d.getBooleanValue("selfDrive") && "2".equals(d.getString("orderState"))
                            && !d.getString("userId").equals(o.getString("userId")) && distance(o, d) <= 1000) {
                        JSONObject v = pub(find(users, "userId", d.getString("userId")));
                        v.put("orderId", d.getString("orderId"));
                        list.add(v);
                    }
                return new Ok("", list);
            }
            case "toDriver":
                return toDriver();
            // ---- payment
            case "doBalancePay": {
                u = user();
                o = unpaid();
                if (!u.getString("userId").equals(o.getString("userId"))) throw new Fail("订单不存在");
                // A pay password must have been set through modifyPayPassword before any balance
                // payment.
                if (empty(u.getString("payPassword"))) throw new Fail("请先设置支付密码");
                if (!param("payPassword").equals(u.getString("payPassword"))) throw new Fail("支付密码错误");
                double price = o.getDoubleValue("orderPrice");
                // Balances are stored as money() strings and compared here as doubles, so 12.5
                // covers a price of 12.5 exactly.
                if (u.getDoubleValue("balance") < price) throw new Fail("余额不足");
                // The payment is recorded as flow type "2" with a negative amount, and the order
                // moves to "1", to be sent.
                addMoney(u, -price, "2", "余额支付");
                o.fluentPut("paid", true).fluentPut("orderState", "1");
                message(u, "支付成功", "订单" + o.getString("orderCode") + "已用余额支付" + money(price) + "元");
                return new Ok("支付成功", null);
            }
            case "doAliPay":
                o = unpaid();
                // A key=value text joined by "&", with the order code, the title sent, the stored
                // price string and the current time.
                return new Ok("", "out_trade_no=" + o.getString("orderCode") + "&subject=" + param("orderTitle")
                        + "&total_amount=" + o.getString("orderPrice") + "&timestamp=" + now());
            case "doWxPay": {
                o = unpaid();
                // The TreeMap keeps the keys sorted, so toString lists them alphabetically. The
                // sign is the MD5 of that text taken before sign itself is added.
                JSONObject req = new JSONObject(new TreeMap<>());
                req.fluentPut("appid", data.getString("wxAppId")).fluentPut("partnerid", "sxdr");
                req.fluentPut("prepayid", "wx" + o.getString("orderCode")).fluentPut("noncestr", Long.toHexString(random.nextLong()));
                req.fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("package", "Sign=WXPay");
                req.put("sign", md5(req.toString()));
                return new Ok("", req);
            }
            // ---- coupons
            case "showCoupon":
                u = user();
                // takeState "0" lists coupons not yet used and "1" used ones. couponView then
                // works out whether each has expired.
                return new Ok("", map(filter(mine(takes, u), t -> param("takeState").equals(t.getString("takeState"))), this::couponView));
            // ---- favourites
            case "addCollection": {
                u = user();
                // A toggle: an existing favourite is removed with "0", and otherwise one is added
                // with "1".
                JSONObject c = collection(u, product(param("productId")));
                if (c != null) {
                    collections.remove(c);
                    return new Ok("已取消收藏", "0");
                }
                c = record("collectionId");
                c.fluentPut("userId", u.getString("userId")).fluentPut("productId", param("productId")).fluentPut("collectionDateTime", now());
                // Added at the front so that showCollection lists the newest first.
                collections.add(0, c);
                return new Ok("收藏成功", "1");
            }
            case "checkCollection":
                return new Ok("", collection(user(), product(param("productId"))) == null ? "0" : "1");
            case "delCollection":
                // remove(null) gives false, so a product that is not a favourite fails here.
                // product() throws first when the product does not exist.
                if (!collections.remove(collection(user(), product(param("productId"))))) throw new Fail("未收藏该商品");
                return new Ok("已取消收藏", null);
            case "showCollection":   // asked once, with no page: the whole list
                return new Ok("", map(mine(collections, user()), c -> {
                    JSONObject v = copy(c);
                    v.put("product", productView(product(c.getString("productId"))));
                    return v;
                }));
            // ---- moments
            case "addDynamic": {
                u = user();
                // A moment needs text or at least one image (image[0]).
                if (param("dynamicContent").isEmpty() && list("image").isEmpty()) throw new Fail("请输入内容");
                JSONObject d = record("dynamicId");
                for (String k : new String[]{"userId", "dynamicContent", "dynamicAddress", "dynamicLatitude", "dynamicLongitude"})
                    d.put(k, param(k));
                d.fluentPut("dynamicDateTime", now()).fluentPut("dynamicImages", files(list("image")));
                // The moment is filed under the user's city group, or under "" when the user has
                // none yet.
                d.fluentPut("groupId", str(u, "groupCode")).fluentPut("likes", new JSONArray());
                dynamics.add(0, d);
                return new Ok("发布成功", dynamicView(d));
            }
            case "showDynamic":
                // An empty groupId lists every group's moments, newest first.
                return new Ok("", map(page(filter(dynamics, d -> param("groupId").isEmpty() || param("groupId").equals(d.getString("groupId")))), this::dynamicView));
            case "showDynamicByUser":
                return new Ok("", map(page(mine(dynamics, user())), this::dynamicView));
            case "deleteDynamic": {
                JSONObject d = dynamic(param("dynamicId"));
                dynamics.remove(d);
                // Comments on the moment (targetType "1") go with it. Product reviews are kept
                // even if an id matches.
                comments.removeIf(c -> "1".equals(c.getString("targetType")) && d.getString("dynamicId").equals(c.getString("targetId")));
                return new Ok("删除成功", null);
            }
            case "doClick": {
                u = user();
                JSONArray likes = dynamic(param("targetId")).getJSONArray("likes");
                // The likes hold user ids, one per user.
                if (likes.contains(u.getString("userId"))) throw new Fail("您已经赞过了");
                likes.add(u.getString("userId"));
                return new Ok("点赞成功", null);
            }
            // ---- contacts and groups
            case "addContact": {
                // pUserId is the asking user and sUserId the asked one; both must exist and
                // differ.
                String from = param("pUserId"), to = param("sUserId");
                if (find(users, "userId", to) == null || find(users, "userId", from) == null) throw new Fail("用户不存在");
                if (from.equals(to)) throw new Fail("你不能添加自己为好友");
                if (friendship(from, to) != null) throw new Fail("你们已经是好友了");
                JSONObject c = null;
                // A pending request from the same user to the same user is reused, so asking again
                // only replaces its mark name and message.
                for (JSONObject x : contacts)
                    if (from.equals(x.getString("pUserId")) && to.equals(x.getString("sUserId")) && "0".equals(x.getString("contactState")))
                        c = x;
                if (c == null) {
                    c = record("contactId");
                    c.fluentPut("pUserId", from).fluentPut("sUserId", to).fluentPut("contactState", "0");
                    contacts.add(c);
                }
                // The text "null" sent as markName is stored as "".
                c.fluentPut("pMarkName", "null".equals(param("markName")) ? "" : param("markName")).fluentPut("checkMessage", param("checkMessage"));
                return new Ok("已发送", null);
            }
            case "checkContact": {
                String me = user().getString("userId");
                // Pending requests in either direction, sent or received, each with both users'
                // public views.
                return new Ok("", map(filter(contacts, c -> "0".equals(c.getString("contactState"))
                        && (me.equals(c.getString("pUserId")) || me.equals(c.getString("sUserId")))), c -> {
                    JSONObject v = copy(c);
                    v.put("pUser", pub(find(users, "userId", c.getString("pUserId"))));
                    v.put("sUser", pub(find(users, "userId", c.getString("sUserId"))));
                    return v;
                }));
            }
            case "setContactState": {
                JSONObject c = find(contacts, "contactId", param("contactId"));
                if (c == null || !"0".equals(c.getString("contactState"))) throw new Fail("该好友请求已处理");
                // contactState "1" accepts and any other value leaves the request not pending.
                // sMarkName is the name the asked user gives the asker.
                c.fluentPut("contactState", param("contactState")).fluentPut("sMarkName", param("markName"));
                return new Ok("1".equals(param("contactState")) ? "已添加为好友" : "已忽略", null);
            }
            case "showContact": {
                String me = user().getString("userId");
                return new Ok("", map(filter(contacts, c -> "1".equals(c.getString("contactState"))
                        && (me.equals(c.getString("pUserId")) || me.equals(c.getString("sUserId")))), c -> {
                    String other = me.equals(c.getString("pUserId")) ? c.getString("sUserId") : c.getString("pUserId");
                    JSONObject v = pub(find(users, "userId", other));
                    String mark = markFor(c, me);
                    v.put("markName", mark);
                    // The index letter is the mark's first character in upper case when it is a
                    // Latin letter, else "#". So "bob" gives "B", and "张三" gives "#".
                    v.put("markNameLetter", mark.matches("^[A-Za-z].*") ? mark.substring(0, 1).toUpperCase() : "#");
                    v.fluentPut("contactId", c.getString("contactId")).fluentPut("contactState", "1");
                    return v;
                }));
            }
            case "showGroup": {
                u = user();
                // no location yet: the group the user has, else that of the caller's city (as for
                // showIndexData), else the first city's
                String city = System.getProperty("amap.city", "杭州市");
                JSONObject best = find(cat("groups"), "groupCode", u.getString("groupCode"));
                // find() matches nothing for a user without groupCode, so the city choice is used.
                // When no group's city is in the setting, the first group is taken.
                if (best == null) best = cat("groups").stream().filter(g -> city.contains(g.getString("city"))).findFirst().orElse(cat("groups").get(0));
                try {
                    // Missing or non-numeric coordinates throw here, and the choice above stays.
                    // Otherwise the group nearest by meters() wins, with ties kept by the earlier
                    // choice.
                    double lat = Double.parseDouble(param("latitude")), lng = Double.parseDouble(param("longitude"));
                    for (JSONObject g : cat("groups"))
                        if (meters(lat, lng, g) < meters(lat, lng, best)) best = g;
                } catch (NumberFormatException e) {
                    // keeps the one above
                }
                // Stored on the user, so later showGroup calls, addDynamic and self() use this
                // group.
                u.put("groupCode", best.getString("groupCode"));
                return new Ok("", best);
            }
            case "showGroupUsers": {
                // a city group's users, and the members of a group made in the chat service, from
                // the rosters that the chat stand-in (com.hyphenate.chat.EMGroupManager) keeps
                @SuppressWarnings("unchecked")
                Map<String, List<String>> rosters = (Map<String, List<String>>) System.getProperties().get("hyphenate.rosters");
                // A group id the rosters do not hold gives no chat members, so only users with
                // that groupCode are listed.
                List<String> members = rosters == null || !rosters.containsKey(param("groupId")) ? new ArrayList<>() : rosters.get(param("groupId"));
                return new Ok("", map(filter(users, x -> param("groupId").equals(x.getString("groupCode"))
                        || members.contains(x.getString("userCode"))), this::pub));
            }
            // ---- money, messages, applications
            case "showMoneyDetails":
                return new Ok("", page(mine(records, user())));
            case "showTake":
                return new Ok("", page(mine(withdrawals, user())));
            case "addTake": {
                u = user();
                double amount = Double.parseDouble(param("takeMoney"));
                // Amounts below 10 are refused, then the Alipay account and the balance are
                // checked.
                if (amount < 10) throw new Fail("提现金额必须大于或等于10");
                if (param("aliCode").isEmpty()) throw new Fail("请输入支付宝账号");
                if (u.getDoubleValue("balance") < amount) throw new Fail("余额不足");
                // The amount leaves the balance at once as flow type "3", and the withdrawal
                // record is stored with state "0", being reviewed.
                addMoney(u, -amount, "3", "提现");
                JSONObject t = record("takeId");
                for (String k : new String[]{"userId", "aliCode", "userPhone"}) t.put(k, param(k));
                t.fluentPut("takeMoney", money(amount)).fluentPut("takeDateTime", now()).fluentPut("takeMoneyState", "0");
                t.put("takeMoneyStateStr", "审核中");
                withdrawals.add(0, t);
                message(u, "提现申请", "您申请提现" + money(amount) + "元到支付宝" + param("aliCode") + ",正在审核中");
                return new Ok("提现申请已提交,预计1~3个工作日到账", null);
            }
            case "showSystemMessage":
                // Messages are stored by phone, so an empty userPhone lists none.
                return new Ok("", page(filter(messages, m -> !param("userPhone").isEmpty() && param("userPhone").equals(m.getString("userPhone")))));
            case "addCityManager":
            case "addSupplier": {
                // type records which endpoint was called. Every parameter sent must be non-empty,
                // and each one is stored as is.
                JSONObject a = record("applyId");
                a.put("type", name);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue().isEmpty()) throw new Fail("请填写完整的申请信息");
                    a.put(e.getKey(), e.getValue());
                }
                applications.add(a);
                return new Ok("提交成功,我们会尽快与您联系", null);
            }
            default:
                throw new Fail("接口不存在:" + name);
        }
    }

    /** The AMap v3 geocoding answer for an address, from the data file's places. */
    JSONObject geocode(String address, String city) {
        JSONArray found = new JSONArray();
        for (JSONObject place : cat("places")) {
            // A trailing 市 is removed, so a place in "杭州市" also matches an address or city that
            // only says "杭州".
            String cityName = place.getString("city").replaceAll("市$", "");
            // && binds tighter than ||. A place matches when the address holds its district and
            // either the address or the city holds its city name, or when a non-empty address is
            // part of its formatted_address.
            if (address.contains(place.getString("district")) && (address.contains(cityName) || city.contains(cityName))
                    || !address.isEmpty() && place.getString("formatted_address").contains(address)) {
                found.add(place);
                break;
            }
        }
        JSONObject answer = new JSONObject();
        answer.fluentPut("status", "1").fluentPut("info", "OK").fluentPut("count", String.valueOf(found.size()));
        answer.put("geocodes", found);
        return answer;
    }

    private Ok addOrder(JSONObject u) {
        // The address must be the user's own.
        JSONObject a = find(addresses, "addressId", param("addressId"));
        if (a == null || !str(a, "userId").equals(u.getString("userId"))) throw new Fail("请选择收货地址");
        List<JSONObject> lines = new ArrayList<>();
        // The cart lines come from carId[0], carId[1] and so on, and each must be the user's.
        // Nothing is changed before the coupon step, so a Fail up to there leaves all state as it
        // was.
        for (String id : list("carId")) {
            JSONObject c = find(carts, "carId", id);
            if (c == null || !str(c, "userId").equals(u.getString("userId"))) throw new Fail("购物车中没有该商品");
            lines.add(c);
        }
        if (lines.isEmpty()) throw new Fail("没有商品可以结算");
        // orderPayType "0" is cash on delivery: the order starts in state "1", to be sent, and
        // never gets paid set.
        boolean cod = "0".equals(param("orderPayType"));
        JSONArray products = new JSONArray();
        double goods = 0;
        for (JSONObject c : lines) {
            JSONObject v = cartView(c), line = new JSONObject();
            for (String k : new String[]{"productId", "productName", "productSubtitle", "productImages", "productCount",
                    "standardId", "standardSubtitle", "standardPrice"})
                line.put(k, v.get(k));
            // productPrice is the unit price, while the line total with activity rules sits in
            // carPrice and is summed into goods.
            line.put("productPrice", money(unitPrice(product(c.getString("productId")), c.getString("standardId"))));
            line.put("commentCount", "0");
            products.add(line);
            goods += v.getDoubleValue("carPrice");
            // A product with productToMoney other than "0" cannot be paid on delivery.
            if (cod && !"0".equals(v.getString("productToMoney")))
                throw new Fail("购物车里包含了不支持货到付款的商品, 请选择在线支付");
        }
        // For example, goods of 80 with freeMoney 99 and fee 10 cost 90 in all.
        double price = goods + freight(goods);
        JSONArray coupons = new JSONArray();
        if (!param("takeId").isEmpty()) {
            JSONObject t = find(takes, "takeId", param("takeId"));
            JSONObject coupon = t == null ? null : couponView(t);
            if (coupon == null || !str(t, "userId").equals(u.getString("userId")) || !"0".equals(coupon.getString("couponState")))
                throw new Fail("抵扣券不可用");
            // orderMinMoney is checked against the goods alone, without freight.
            if (goods < coupon.getDoubleValue("orderMinMoney")) throw new Fail("金额未满" + coupon.getString("orderMinMoney") + ",不能使用此抵扣券");
            // The coupon is marked used before the order is made.
            t.put("takeState", "1");
            coupons.add(couponView(t));
            // The coupon is taken off the total with freight. A 100 coupon on a total of 90 gives
            // 0, not a negative price.
            price = Math.max(0, price - coupon.getDoubleValue("couponMoney"));
        }
        JSONObject o = record("orderId");
        // The order code is the yyyyMMddHHmmss time followed by the order id, so codes stay
        // distinct within one second.
        o.put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("orderId"));
        o.fluentPut("userId", u.getString("userId")).fluentPut("orderState", cod ? "1" : "0").fluentPut("orderPayType", cod ? "0" : "1");
        o.fluentPut("orderSendTime", param("orderSendTime")).fluentPut("orderBill", param("orderBill"));
        if ("1".equals(param("orderBill"))) {
            o.fluentPut("billTitle", str(u, "billTitle")).fluentPut("billContent", str(u, "billContent"));
        }
        o.fluentPut("orderPrice", money(price)).fluentPut("orderDateTime", now());
        for (String k : new String[]{"userName", "userPhone", "details", "latitude", "longitude"}) o.put(k, a.getString(k));
        o.fluentPut("products", products).fluentPut("coupons", coupons).fluentPut("drivers", new JSONArray());
        orders.add(0, o);
        // The ordered cart lines leave the cart, and their units are added to sold.
        carts.removeAll(lines);
        for (Object x : products) {
            JSONObject line = (JSONObject) x;
            sold.merge(line.getString("productId"), line.getIntValue("productCount"), Integer::sum);
        }
        message(u, "订单提交成功", "您的订单" + o.getString("orderCode") + "已提交,金额" + money(price) + "元");
        return new Ok("订单提交成功", orderView(o));
    }

    /** "-1": the ordering driver delivers the order himself; else it rides with that driver's order. */
    private Ok toDriver() {
        JSONObject o = order("orderId"), me = find(users, "userId", o.getString("userId"));
        // Only an order in state "1", to be sent, can get a driver.
        if (!"1".equals(o.getString("orderState"))) throw new Fail("订单不是待发货状态");
        JSONObject rewards = data.getJSONObject("rewards");
        JSONObject driver;
        if ("-1".equals(param("driverOrderId"))) {
            if (!isDriver(me)) throw new Fail("您还不是认证司机");
            driver = me;
            o.put("selfDrive", true);
        } else {
            JSONObject d = find(orders, "orderId", param("driverOrderId"));
            if (d == null || !d.getBooleanValue("selfDrive") || !"2".equals(d.getString("orderState"))) throw new Fail("该司机已不能接单");
            driver = find(users, "userId", d.getString("userId"));
            // Riding with another driver rewards the orderer with carpool, while the driver gets
            // the driver reward either way, including a self-driving orderer.
            addMoney(me, rewards.getDoubleValue("carpool"), "1", "拼车奖励");
        }
        addMoney(driver, rewards.getDoubleValue("driver"), "1", "开车奖励");
        o.getJSONArray("drivers").add(driver.getString("userId"));
        // The order moves to "2", being delivered. A self-driven order in this state is what
        // showAroundDriver and the driverOrderId branch look for.
        o.put("orderState", "2");
        message(me, "配送中", "您的订单" + o.getString("orderCode") + "已由" + driver.getString("userNickName") + "配送");
        return new Ok("约车成功", null);
    }

    // ---- views (the entity classes' bean properties)

    private static final String[] PUBLIC = {"userId", "userCode", "userPhone", "userNickName", "userHeadImg", "userState",
            "userBirthday", "address", "userSex", "userDateTime"};

    /**
     * Only the PUBLIC keys the user record actually holds are copied, so secrets such as the
     * passwords stay out.
     */
    JSONObject pub(JSONObject u) {
        JSONObject v = new JSONObject();
        for (String k : PUBLIC) if (u.containsKey(k)) v.put(k, u.get(k));
        return v;
    }

    /** The logged-in user's own view: balances, cart count and city group too. */
    JSONObject self(JSONObject u) {
        JSONObject v = pub(u);
        v.put("balance", money(u.getDoubleValue("balance")));
        // balanceA sums the user's flow type "1" records, the rewards, not the balance.
        v.put("balanceA", money(mine(records, u).stream().filter(r -> "1".equals(r.getString("flowType")))
                .mapToDouble(r -> r.getDoubleValue("recordMoney")).sum()));
        // The number of units in the cart, not of lines, given under both countCar and cartNum.
        String count = String.valueOf(mine(carts, u).stream().mapToInt(c -> c.getIntValue("productCount")).sum());
        v.fluentPut("countCar", count).fluentPut("cartNum", count).fluentPut("billTitle", u.get("billTitle"));
        v.fluentPut("billContent", u.get("billContent")).fluentPut("groupInfo", find(cat("groups"), "groupCode", str(u, "groupCode")));
        return v;
    }

    JSONObject productView(JSONObject pr) {
        JSONObject v = copy(pr);
        String id = pr.getString("productId");
        v.put("productImages", files(pr.getJSONArray("productImages").toJavaList(String.class)));
        v.put("productMonthCount", String.valueOf(sales(pr)));
        List<JSONObject> cs = productComments(id);
        long good = cs.stream().filter(c -> kinds(c).contains("0")).count();
        v.put("commentCount", String.valueOf(cs.size()));
        // An integer percent, truncated: 2 good reviews of 3 give 66, and no reviews give 100.
        v.put("commentGoodRatio", String.valueOf(cs.isEmpty() ? 100 : good * 100 / cs.size()));
        // activityPrice comes from the first activity holding one. The rule keys come from the
        // full-cut or discount describe, when there is one.
        JSONObject priced = activity(id, "activityPrice"), rule = rule(id);
        if (priced != null) v.put("activityPrice", priced.getString("activityPrice"));
        if (rule != null) for (String k : new String[]{"activityAMaxMoney", "activityADelMoney", "activityBRatio"})
            if (rule.containsKey(k)) v.put(k, rule.get(k));
        return v;
    }

    JSONObject activityView(JSONObject a) {
        JSONObject v = productView(product(a.getString("productId")));
        JSONObject d = find(cat("describes"), "describeId", str(a, "describeId"));
        // Later putAll calls win: the product view's keys are overwritten by the describe's, then
        // by the activity's.
        if (d != null) v.putAll(d);
        v.putAll(a);
        return v;
    }

    JSONObject cartView(JSONObject c) {
        JSONObject pr = product(c.getString("productId")), v = productView(pr);
        v.putAll(c);
        String sid = c.getString("standardId");
        if (!"-1".equals(sid)) {
            JSONObject st = standard(pr, sid);
            v.fluentPut("standardSubtitle", st.getString("standardSubtitle")).fluentPut("standardPrice", st.getString("standardPrice"));
        }
        // Unit price times count, then the product's rule. For example, 30 x 2 = 60 with a
        // 50-minus-10 full-cut gives 50, and with a ratio of 8 gives 60 x 8 / 10 = 48.
        double total = unitPrice(pr, sid) * c.getIntValue("productCount");
        String desc = "";
        JSONObject rule = rule(pr.getString("productId"));
        if (rule != null && "3".equals(rule.getString("activityType"))) {
            desc = "满" + rule.getString("activityAMaxMoney") + "减" + rule.getString("activityADelMoney") + "元";
            if (total >= rule.getDoubleValue("activityAMaxMoney")) total -= rule.getDoubleValue("activityADelMoney");
        } else if (rule != null) {
            desc = rule.getString("activityBRatio") + "折";
            total = total * rule.getDoubleValue("activityBRatio") / 10;
        }
        v.fluentPut("carPrice", money(total)).fluentPut("priceDesc", desc);
        JSONObject a = defaultAddress(find(users, "userId", c.getString("userId")));
        // "true" when the user has no default address, or its city holds some group's city.
        v.put("isSupport", String.valueOf(a == null || cat("groups").stream().anyMatch(g -> str(a, "city").contains(g.getString("city")))));
        return v;
    }

    JSONObject orderView(JSONObject o) {
        JSONObject v = copy(o);
        String[] names = {"待付款", "待发货", "待收货", "待评价", "退换货", "已取消", "已删除", "已完成"};
        // The state number picks its name by index, so "3" gives 待评价.
        v.put("orderStateStr", names[o.getIntValue("orderState")]);
        v.put("orderDrivers", map(o.getJSONArray("drivers").toJavaList(String.class), id -> pub(find(users, "userId", id))));
        return v;
    }

    JSONObject couponView(JSONObject t) {
        JSONObject v = copy(find(cat("coupons"), "couponId", t.getString("couponId")));
        v.putAll(t);
        // "1" when used, "2" when the current time is past couponStopTime, else "0". Both are
        // yyyy-MM-dd HH:mm:ss texts, which sort the same way as the times.
        v.put("couponState", "1".equals(t.getString("takeState")) ? "1" : now().compareTo(t.getString("couponStopTime")) > 0 ? "2" : "0");
        return v;
    }

    JSONObject commentView(JSONObject c) {
        JSONObject v = copy(c);
        v.put("user", pub(find(users, "userId", c.getString("userId"))));
        JSONObject to = find(users, "userId", str(c, "toUserId"));
        if (to != null) v.put("toUser", pub(to));
        return v;
    }

    JSONObject dynamicView(JSONObject d) {
        JSONObject v = copy(d);
        // The raw id list is replaced by praises, each holding a liker's public view.
        v.remove("likes");
        v.put("user", pub(find(users, "userId", d.getString("userId"))));
        v.put("praises", map(d.getJSONArray("likes").toJavaList(String.class), id -> {
            JSONObject praise = new JSONObject();
            praise.put("user", pub(find(users, "userId", id)));
            return praise;
        }));
        // Comments on the moment in the order they were added, oldest first.
        v.put("comments", map(filter(comments, c -> "1".equals(c.getString("targetType")) && d.getString("dynamicId").equals(c.getString("targetId"))), this::commentView));
        return v;
    }

    // ---- rules

    double unitPrice(JSONObject pr, String standardId) {
        // The price follows this precedence: the standard's price when a standard is chosen, else
        // the first activityPrice, else productPrice.
        if (!"-1".equals(standardId)) return standard(pr, standardId).getDoubleValue("standardPrice");
        JSONObject priced = activity(pr.getString("productId"), "activityPrice");
        return priced != null ? priced.getDoubleValue("activityPrice") : pr.getDoubleValue("productPrice");
    }

    double freight(double goods) {
        JSONObject t = data.getJSONObject("transport");
        // For example, with freeMoney 99 and fee 10, goods of 99 ship free and goods of 98.99 pay
        // 10.
        return goods >= t.getDoubleValue("freeMoney") ? 0 : t.getDoubleValue("fee");
    }

    /** The full-cut ("3") or discount ("4") describe a product takes part in, if any. */
    JSONObject rule(String productId) {
        // The first type "3" or "4" activity of the product decides; null when it has none, or
        // when its describe is not found.
        for (JSONObject a : cat("activities"))
            if (productId.equals(a.getString("productId")) && ("3".equals(a.getString("activityType")) || "4".equals(a.getString("activityType"))))
                return find(cat("describes"), "describeId", a.getString("describeId"));
        return null;
    }

    JSONObject activity(String productId, String key) {
        for (JSONObject a : cat("activities"))
            if (productId.equals(a.getString("productId")) && a.containsKey(key)) return a;
        return null;
    }

    int sales(JSONObject pr) {
        // Looked up again by id, so an activity view is counted by its product's own base count.
        return product(pr.getString("productId")).getIntValue("productMonthCount") + sold.getOrDefault(pr.getString("productId"), 0);
    }

    /** Kinds a product review counts under: "0" good, "1" middle, "2" bad, "3" with pictures. */
    List<String> kinds(JSONObject c) {
        double level = c.getDoubleValue("commentLevel");
        List<String> k = new ArrayList<>();
        // Level 4.5 counts as good, 3 as middle, and 1 as bad. A missing level reads as 0, and so
        // as bad.
        k.add(level >= 4 ? "0" : level >= 2 ? "1" : "2");
        // files() of an empty list gives exactly "[]", so only reviews with at least one image
        // count as with pictures.
        if (!"[]".equals(c.getString("commentImages"))) k.add("3");
        return k;
    }

    List<JSONObject> productComments(String productId) {
        List<JSONObject> list = filter(comments, c -> "0".equals(c.getString("targetType")) && productId.equals(c.getString("targetId")));
        // Comments are appended as they come, so after reversing the newest come first.
        Collections.reverse(list);
        return list;
    }

    boolean matches(JSONObject pr) {
        String key = param("searchKey");
        // The key is matched as a part of the name, subtitle, keys and type name joined together.
        return key.isEmpty() || (str(pr, "productName") + str(pr, "productSubtitle") + str(pr, "productKeys")
                + str(typeOf(pr), "typeName")).contains(key);
    }

    List<JSONObject> sort(List<JSONObject> list) {
        Comparator<JSONObject> by = null;
        // sort "1" orders by sales, most first; "2" by review count, most first; "3" by price
        // ascending and "4" descending, without standards. Any other value keeps the given order.
        switch (param("sort")) {
            case "1": by = Comparator.comparingInt(x -> -sales(x)); break;
            case "2": by = Comparator.comparingInt(x -> -productComments(x.getString("productId")).size()); break;
            case "3": by = Comparator.comparingDouble(x -> unitPrice(x, "-1")); break;
            case "4": by = Comparator.comparingDouble(x -> -unitPrice(x, "-1")); break;
        }
        if (by != null) list.sort(by);
        // Entries with activityType are already activity views. Others become product views.
        return map(list, x -> x.containsKey("activityType") ? x : productView(x));
    }

    boolean isDriver(JSONObject u) {
        // A driver is a user whose phone is in the data file's drivers list.
        return data.getJSONArray("drivers").contains(str(u, "userPhone"));
    }

    double distance(JSONObject a, JSONObject b) {
        try {
            // Missing or unreadable coordinates on either side throw, through parseDouble of null
            // or of bad text. The order then counts as infinitely far, outside any radius.
            return meters(Double.parseDouble(a.getString("latitude")), Double.parseDouble(a.getString("longitude")), b);
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    static double meters(double lat, double lng, JSONObject b) {
        double lat2 = Double.parseDouble(b.getString("latitude")), lng2 = Double.parseDouble(b.getString("longitude"));
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        // The haversine formula on a sphere of 6371000 m radius, so one degree of latitude is
        // about 111195 m.
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    void addMoney(JSONObject u, double amount, String flowType, String text) {
        // The balance is kept as a money() string, rounded to cents, and each change adds a
        // record, newest first.
        u.put("balance", money(u.getDoubleValue("balance") + amount));
        JSONObject r = record("recordId");
        // Flow types used here: "1" reward, "2" balance payment, "3" withdrawal, "4" refund.
        r.fluentPut("userId", u.getString("userId")).fluentPut("flowType", flowType).fluentPut("flowTypeStr", text);
        r.fluentPut("recordMoney", money(amount)).fluentPut("recordDateTime", now());
        records.add(0, r);
    }

    void message(JSONObject u, String title, String content) {
        JSONObject m = record("messageId");
        // Stored by phone, so a user without a phone gets an entry that showSystemMessage never
        // lists.
        m.fluentPut("userPhone", str(u, "userPhone")).fluentPut("messageTitle", title).fluentPut("messageContent", content);
        m.put("messageDateTime", now());
        messages.add(0, m);
    }

    void makeDefault(JSONObject a) {
        // Clears every default of the same user first, so each user keeps one default at most.
        for (JSONObject x : addresses) if (x.getString("userId").equals(a.getString("userId"))) x.put("addressState", "0");
        a.put("addressState", "1");
    }

    JSONObject newUser(String state) {
        JSONObject u = record("userId");
        u.fluentPut("userCode", "sxdr" + u.getString("userId")).fluentPut("userNickName", "用户" + u.getString("userId"));
        u.fluentPut("userState", state).fluentPut("userDateTime", now()).fluentPut("balance", "0");
        users.add(u);
        // Each new user starts from 0 and gets the register reward as a flow type "1" record.
        addMoney(u, data.getJSONObject("rewards").getDoubleValue("register"), "1", "注册奖励");
        Date start = new Date();
        for (JSONObject coupon : cat("coupons")) {
            JSONObject t = record("takeId");
            t.fluentPut("couponId", coupon.getString("couponId")).fluentPut("userId", u.getString("userId")).fluentPut("takeState", "0");
            t.fluentPut("takeDateTime", now()).fluentPut("couponStartTime", now());
            // One held coupon per catalogue coupon, valid validDays days from now: 7 days ends 7 x
            // 86400000 ms later.
            t.put("couponStopTime", format(new Date(start.getTime() + coupon.getLongValue("validDays") * 86400000L)));
            takes.add(t);
        }
        return u;
    }

    // ---- lookups and parameters

    JSONObject user() {
        // The caller is named by the userId parameter; requests without a matching user fail.
        JSONObject u = find(users, "userId", param("userId"));
        if (u == null) throw new Fail("用户不存在,请重新登录");
        return u;
    }

    JSONObject byPhone(String phone) {
        // An empty phone matches no one, so users without a phone are never found by phone.
        return phone.isEmpty() ? null : find(users, "userPhone", phone);
    }

    JSONObject product(String id) {
        JSONObject pr = find(cat("products"), "productId", id);
        if (pr == null) throw new Fail("商品不存在");
        return pr;
    }

    JSONObject typeOf(JSONObject pr) {
        JSONObject t = find(cat("types"), "typeId", str(pr, "typeId"));
        // A product of an unknown type gets an empty type, so parentId and typeName read as
        // missing.
        return t == null ? new JSONObject() : t;
    }

    JSONObject standard(JSONObject pr, String id) {
        JSONArray list = pr.getJSONArray("standards");
        // A product without standards has no standard ids, so any id but "-1" fails for it.
        JSONObject st = list == null ? null : find(list.toJavaList(JSONObject.class), "standardId", id);
        if (st == null) throw new Fail("规格不存在");
        return st;
    }

    JSONObject address(JSONObject u, String id) {
        JSONObject a = find(addresses, "addressId", id);
        if (a == null || !a.getString("userId").equals(u.getString("userId"))) throw new Fail("地址不存在");
        return a;
    }

    JSONObject defaultAddress(JSONObject u) {
        return mine(addresses, u).stream().filter(a -> "1".equals(a.getString("addressState"))).findFirst().orElse(null);
    }

    JSONObject order(String key) {
        JSONObject o = find(orders, key, param(key));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    JSONObject unpaid() {
        // Looked up by orderCode, and only orders still in state "0" can be paid.
        JSONObject o = order("orderCode");
        if (!"0".equals(o.getString("orderState"))) throw new Fail("订单已支付或已关闭");
        return o;
    }

    JSONObject dynamic(String id) {
        JSONObject d = find(dynamics, "dynamicId", id);
        if (d == null) throw new Fail("动态不存在");
        return d;
    }

    JSONObject collection(JSONObject u, JSONObject pr) {
        for (JSONObject c : mine(collections, u)) if (pr.getString("productId").equals(c.getString("productId"))) return c;
        return null;
    }

    /** The accepted contact between two users, either way round. */
    JSONObject friendship(String a, String b) {
        for (JSONObject c : contacts)
            if ("1".equals(c.getString("contactState")) && (a.equals(c.getString("pUserId")) && b.equals(c.getString("sUserId"))
                    || b.equals(c.getString("pUserId")) && a.equals(c.getString("sUserId")))) return c;
        return null;
    }

    /** The name the user gave the other side of a contact, else that side's nickname. */
    String markFor(JSONObject c, String me) {
        boolean asked = me.equals(c.getString("pUserId"));
        String mark = str(c, asked ? "pMarkName" : "sMarkName");
        // The asker's side uses pMarkName and the asked side sMarkName. An empty mark falls back
        // to the other user's nickname.
        return !mark.isEmpty() ? mark : str(find(users, "userId", c.getString(asked ? "sUserId" : "pUserId")), "userNickName");
    }

    String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The values of indexed keys key[0], key[1], ... in order. */
    List<String> list(String key) {
        List<String> l = new ArrayList<>();
        // Stops at the first index missing: image[0], image[1], image[3] give two values.
        for (int i = 0; params.containsKey(key + "[" + i + "]"); i++) l.add(params.get(key + "[" + i + "]"));
        return l;
    }

    int number(String key, int def) {
        try {
            // A missing or non-numeric value gives def, since param turns a missing key into "",
            // which does not parse.
            return Integer.parseInt(param(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<JSONObject> page(List<JSONObject> list) {
        // Page 3 starts at item 20. Page 0, a negative page or a page that is not a number counts
        // as page 1.
        int from = (Math.max(1, number("page", 1)) - 1) * PAGE_SIZE;
        // A page past the end is empty. Otherwise subList gives a view backed by the list, not a
        // copy.
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    List<JSONObject> cat(String key) {
        return data.getJSONArray(key).toJavaList(JSONObject.class);
    }

    List<JSONObject> mine(List<JSONObject> list, JSONObject u) {
        return filter(list, x -> u.getString("userId").equals(x.getString("userId")));
    }

    static <T> List<JSONObject> map(List<T> list, Function<T, JSONObject> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    static JSONObject find(List<JSONObject> list, String key, String value) {
        // A null value never matches, so find(..., null) gives null.
        for (JSONObject o : list) if (value != null && value.equals(o.getString(key))) return o;
        return null;
    }

    JSONObject record(String idKey) {
        JSONObject o = new JSONObject();
        o.put(idKey, String.valueOf(++seq));
        return o;
    }

    static JSONObject copy(JSONObject o) {
        JSONObject v = new JSONObject();
        v.putAll(o);
        return v;
    }

    /** FileImageInfo list as the JSON text the entities' image fields hold. */
    static String files(List<String> paths) {
        JSONArray list = new JSONArray();
        for (String path : paths) {
            JSONObject f = new JSONObject();
            // fileType keeps the dot, so "a/b.jpg" gives ".jpg"; a path with no dot gives "".
            f.fluentPut("filePath", path).fluentPut("fileType", path.contains(".") ? path.substring(path.lastIndexOf('.')) : "");
            list.add(f);
        }
        return list.toJSONString();
    }

    void checkCode() {
        String code = ShopServer.CODES.get(param("phone"));
        // An empty code never passes, even when no code is stored for the phone.
        if (param("code").isEmpty() || !param("code").equals(code)) throw new Fail("验证码错误");
        ShopServer.CODES.remove(param("phone"));
    }

    String password(String key) {
        // Lengths from 6 to 18 pass; for example "12345" fails.
        if (param(key).length() < 6 || param(key).length() > 18) throw new Fail("密码必须在6~18位之间");
        return param(key);
    }

    static String str(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String money(double d) {
        // Rounds half up to cents and drops trailing zeros: 12.345 gives "12.35", 10.50 gives
        // "10.5", and 20 gives "20", since toPlainString avoids "2E+1".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static String md5(String text) {
        try {
            // The digest read as a positive number, padded to 32 upper-case hex digits.
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean reviewed(JSONObject order) {
        // True when no line still has commentCount "0"; an order with no lines counts as reviewed.
        return order.getJSONArray("products").toJavaList(JSONObject.class).stream().noneMatch(x -> "0".equals(x.getString("commentCount")));
    }
}
