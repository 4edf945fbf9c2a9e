// Part of the replacement backend server (see ApiServer): the endpoints of the shop: goods, shop labels,
// cart, orders, addresses, refunds, express, comments. The app cannot create goods, so register() seeds
// two shops with a few labels, goods (with their sizes) and banners. Tables (fields of the app's beans):
// shop_shop, shop_label (MainLabel), shop_goods (Goods), shop_stock (Size), shop_banner (Banner),
// shop_cart, shop_address (Addr), shop_order (Order), shop_refund (RefundDetail), shop_express (Express),
// shop_comment (Comment); rows of a user carry "userId".
package com.calrefen.ci101.server;

import com.calrefen.ci101.server.Users.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.server.ApiServer.fail;
import static com.calrefen.ci101.server.ApiServer.noLogin;
import static com.calrefen.ci101.server.ApiServer.ok;
import static com.calrefen.ci101.server.TopicApi.now;
import static com.calrefen.ci101.server.Db.row;

class ShopApi {
    // ordersFlag: 4 unpaid, 1 paid (to ship), 2 shipped, 3 received (to review), 6 done, 5 cancelled,
    // 7 refund asked, 8 goods sent back, 9 refund refused, 10 refunded, 11 seller agreed to the refund
    static final int PAID = 1, SHIPPED = 2, RECEIVED = 3, UNPAID = 4, CANCELLED = 5, DONE = 6, REFUND = 7, RETURNED = 8, AGREED = 11;

    static void register(ApiServer s) {
        Db db = s.db;
        seed(db);
        s.on("shopping/findBanner", r -> ok(db.where("shop_banner", b -> is(b.get("stype"), r.param("stype", "1")))));
        s.on("shopping/findSort", r -> {
            List<Map<String, Object>> l = db.where("shop_label", l1 -> is(l1.get("stype"), r.param("stype", "1")) && is(l1.get("recom"), "1"));
            l.add(row("id", -1, "name", "更多分类", "address", ""));
            return ok(l);
        });
        s.on("shopping/findSortAll", r -> ok(db.where("shop_label", l -> is(l.get("stype"), r.param("stype", "1")))));
        // newest first, paged after the id of the last goods shown
        s.on("shopping/findRecom", r -> {
            List<Map<String, Object>> g = db.where("shop_goods", x -> is(x.get("stype"), r.param("stype", "1")) && (boolean) x.get("onSale"));
            g.sort(Comparator.comparing((Map<String, Object> x) -> ((Number) x.get("id")).longValue()).reversed());
            return ok(after(cards(g), "id", r));
        });
        // one label's goods (sortId) or one shop's goods (shopsid) sorted by type 1 sales / 2 time / 3 price,
        // isasc 1 descending / 2 ascending; "sort" is the rank, paged after the sort of the last goods shown
        s.on("shopping/findAll", r -> {
            String sortId = r.param("sortId"), shop = r.param("shopsid"), wd = r.param("wd");
            List<Map<String, Object>> g = db.where("shop_goods", x -> (boolean) x.get("onSale")
                    && (sortId == null || is(x.get("sortId"), sortId) && is(x.get("stype"), r.param("stype", "1")))
                    && (shop == null || is(x.get("shopsid"), shop))
                    && (wd == null || String.valueOf(x.get("gName")).contains(wd)));
            String key = new String[]{"id", "salenum", "id", "price"}[Math.max(0, Math.min(3, r.intParam("type", 2)))];
            Comparator<Map<String, Object>> c = Comparator.comparing(x -> Double.parseDouble(String.valueOf(x.get(key))));
            g.sort(r.intParam("isasc", 1) == 2 ? c : c.reversed());
            return ok(after(cards(g), "sort", r));
        });
        s.on("ylbGoods/findByGid", r -> {
            Map<String, Object> g = db.find("shop_goods", r.param("gid"));
            if (g == null || !(boolean) g.get("onSale")) return fail("10025", "商品已下架");
            Map<String, Object> shop = db.find("shop_shop", g.get("shopsid"));
            Map<String, Object> d = new LinkedHashMap<>(g);
            d.putAll(row("shopsname", shop.get("shopsName"), "shopshead", shop.get("shopsHead"),
                    "shopsphone", shop.get("shopsPhone"), "shopsqq", shop.get("shopsQq")));
            Map<String, Object> m = ok(d);
            m.put("list", db.where("shop_stock", x -> is(x.get("goodsId"), g.get("id"))));
            return m;
        });
        s.on("goodsComment/findByGid", r -> {
            List<Map<String, Object>> l = db.where("shop_comment", x -> is(x.get("gid"), r.param("gid")));
            java.util.Collections.reverse(l);
            return ok(after(l, "id", r));
        });

        s.on("shoppingCart/saveCart", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> g = db.find("shop_goods", r.param("gid"));
            if (g == null || !(boolean) g.get("onSale")) return fail("10025", "商品不存在或已下架");
            Map<String, Object> st = stock(db, g, r.param("stockId"));
            int num = r.intParam("num", 0);
            Map<String, Object> c = first(db.where("shop_cart", x -> mine(x, u) && is(x.get("stockId"), r.param("stockId"))));
            int total = num + (c == null ? 0 : (int) c.get("goodsNum"));
            if (st == null || num < 1 || total > (int) st.get("stock")) return fail("10026", "库存不足或规格不存在");
            if (c == null) db.insert("shop_cart", row("userId", u.id, "goodsId", g.get("id"), "stockId", st.get("id"), "shopsId", g.get("shopsid"), "goodsNum", total));
            else c.put("goodsNum", total);
            return ok(null);
        });
        // the cart by shop (newest first): {id = shopsId, shop fields, list of ShopCarGoods}, paged after a shop id
        s.on("shoppingCart/findByUser", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<Object, Map<String, Object>> shops = new LinkedHashMap<>();
            List<Map<String, Object>> rows = db.where("shop_cart", x -> mine(x, u));
            java.util.Collections.reverse(rows);
            for (Map<String, Object> c : rows) {
                Map<String, Object> g = db.find("shop_goods", c.get("goodsId")), st = db.find("shop_stock", c.get("stockId"));
                Map<String, Object> shop = shops.computeIfAbsent(c.get("shopsId"), k -> {
                    Map<String, Object> sh = db.find("shop_shop", k);
                    return row("id", k, "shopsId", k, "shopsName", sh.get("shopsName"), "shopsHead", sh.get("shopsHead"), "list", new ArrayList<>());
                });
                ((List<Object>) shop.get("list")).add(row("id", c.get("id"), "goodsId", g.get("id"), "stockId", st.get("id"), "shopsId", c.get("shopsId"),
                        "goodsName", g.get("gName"), "spec", st.get("spec"), "stock", st.get("stock"), "goodsNum", c.get("goodsNum"),
                        "price", st.get("price"), "oriprice", st.get("oriprice"), "goodsHead", st.get("address")));
            }
            return ok(after(new ArrayList<>(shops.values()), "id", r));
        });
        // type 1 adds one, 2 takes one off; the quantity stays within 1 and the stock
        s.on("shoppingCart/upCart", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> c = db.find("shop_cart", r.param("id"));
            if (c == null || !mine(c, u)) return fail("10001", "购物车中没有该商品");
            int n = (int) c.get("goodsNum") + ("1".equals(r.param("type")) ? 1 : -1);
            if (n < 1 || n > (int) db.find("shop_stock", c.get("stockId")).get("stock")) return fail("10026", "库存不足");
            c.put("goodsNum", n);
            return ok(null);
        });
        s.on("shoppingCart/dele", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            for (String id : r.param("ids", "").split(",")) if (mine(db.find("shop_cart", id), u)) db.delete("shop_cart", id);
            return ok(null);
        });

        s.on("shoppingAddress/findByUser", r -> {
            User u = r.user();
            return u == null ? noLogin() : ok(db.where("shop_address", x -> mine(x, u)));
        });
        s.on("shoppingAddress/obtainDafault", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> a = first(db.where("shop_address", x -> mine(x, u) && is(x.get("defaultFlag"), "1")));
            return a == null ? fail("10002", "没有默认地址") : ok(a);
        });
        s.on("shoppingAddress/saveAddress", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> a = db.insert("shop_address", row("userId", u.id));
            if (!fill(db, a, r)) {
                db.delete("shop_address", a.get("id"));
                return fail("10001", "地址信息不完整");
            }
            return ok(String.valueOf(a.get("id")));
        });
        s.on("shoppingAddress/upAddress", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> a = db.find("shop_address", r.param("id"));
            if (!mine(a, u)) return fail("10001", "地址不存在");
            Map<String, Object> old = new LinkedHashMap<>(a);
            if (fill(db, a, r)) return ok(null);
            a.putAll(old);
            return fail("10001", "地址信息不完整");
        });
        s.on("shoppingAddress/dele", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            if (!mine(db.find("shop_address", r.param("addressid")), u)) return fail("10001", "地址不存在");
            db.delete("shop_address", r.param("addressid"));
            return ok(null);
        });
        s.on("shoppingAddress/dafault", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> a = db.find("shop_address", r.param("addressid"));
            if (!mine(a, u)) return fail("10001", "地址不存在");
            for (Map<String, Object> x : db.where("shop_address", x -> mine(x, u))) x.put("defaultFlag", x == a ? "1" : "0");
            return ok(null);
        });

        // type 1: one goods (goodIds, stockId, num); otherwise cart rows (cids) of one shop, which leave the cart
        s.on("shoppingOrder/generateOrder", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> a = db.find("shop_address", r.param("addressId"));
            if (!mine(a, u)) return fail("10001", "请选择收货地址");
            List<Object[]> lines = new ArrayList<>();
            List<Map<String, Object>> carts = new ArrayList<>();
            if ("1".equals(r.param("type"))) {
                lines.add(new Object[]{r.param("goodIds"), r.param("stockId"), r.intParam("num", 0)});
            } else {
                for (String id : r.param("cids", "").split(",")) {
                    Map<String, Object> c = db.find("shop_cart", id);
                    if (!mine(c, u)) return fail("10025", "商品不存在");
                    carts.add(c);
                    lines.add(new Object[]{c.get("goodsId"), c.get("stockId"), c.get("goodsNum")});
                }
            }
            List<Map<String, Object>> goods = new ArrayList<>();
            Object shopId = null;
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (Object[] l : lines) {
                Map<String, Object> g = db.find("shop_goods", l[0]);
                if (g == null || !(boolean) g.get("onSale") || shopId != null && !is(shopId, g.get("shopsid"))) return fail("10025", "商品不存在或已下架");
                shopId = g.get("shopsid");
                Map<String, Object> st = stock(db, g, l[1]);
                int n = (int) l[2];
                if (st == null || n < 1 || n > (int) st.get("stock")) return fail("10026", "库存不足或规格不存在");
                total = total.add(BigDecimal.valueOf((double) st.get("price")).multiply(BigDecimal.valueOf(n)));
                count += n;
                goods.add(row("goodsId", g.get("id"), "ogNum", n, "gName", g.get("gName"), "gAddress", st.get("address"),
                        "gMoney", money(st.get("price")), "oMoney", money(st.get("oriprice")), "stockId", st.get("id"), "stockName", st.get("spec")));
            }
            for (Map<String, Object> l : goods) {
                Map<String, Object> st = db.find("shop_stock", l.get("stockId"));
                st.put("stock", (int) st.get("stock") - (int) l.get("ogNum"));
            }
            for (Map<String, Object> c : carts) db.delete("shop_cart", c.get("id"));
            Map<String, Object> shop = db.find("shop_shop", shopId);
            Map<String, Object> o = db.insert("shop_order", row("userId", u.id, "shopsId", shopId, "shopsName", shop.get("shopsName"),
                    "shopsAddr", shop.get("shopsAddr"), "shopsQq", shop.get("shopsQq"), "shopsPhone", shop.get("shopsPhone"),
                    "createTime", now(), "toprice", total.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), "gNum", String.valueOf(count),
                    "ordersFlag", UNPAID, "list", goods, "userBzsm", r.param("remark", ""), "shippingName", a.get("consignee"),
                    "shippingPhone", a.get("phone"), "address", "" + a.get("seleaddName") + a.get("address"), "payway", "微信"));
            o.put("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.get("id"));
            return ok(row("money", money(o.get("toprice")), "num", o.get("orderNum"), "orderid", String.valueOf(o.get("id"))));
        });
        s.on("shoppingOrder/orderPay", r -> {
            User u = r.user();
            return u == null ? noLogin() : pay(first(db.where("shop_order", o -> mine(o, u) && is(o.get("orderNum"), r.param("orderNo")))));
        });
        s.on("shoppingOrder/orderAgainPay", r -> {
            User u = r.user();
            return u == null ? noLogin() : pay(order(db, r, u));
        });
        // the tabs: 0 all, 4 unpaid, 2 to receive (1 and 2), 3 to review, 7 after-sale (7 to 11); newest first
        s.on("shoppingOrder/findByUser", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            int f = r.intParam("ordersFlag", 0);
            List<Map<String, Object>> l = db.where("shop_order", o -> {
                int of = (int) o.get("ordersFlag");
                return mine(o, u) && (f == 0 || of == f || f == SHIPPED && of == PAID || f == REFUND && of >= REFUND);
            });
            java.util.Collections.reverse(l);
            return ok(after(l, "id", r));
        });
        s.on("shoppingOrder/findByOrderid", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            return o == null ? fail("10001", "订单不存在") : ok(o);
        });
        s.on("shoppingOrder/cancelOrder", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null || !is(o.get("ordersFlag"), UNPAID)) {
                return o != null && !is(o.get("ordersFlag"), CANCELLED) ? fail("10027", "订单已支付") : fail("10001", "订单不存在");
            }
            for (Map<String, Object> l : (List<Map<String, Object>>) o.get("list")) {
                Map<String, Object> st = db.find("shop_stock", l.get("stockId"));
                if (st != null) st.put("stock", (int) st.get("stock") + (int) l.get("ogNum"));
            }
            o.put("ordersFlag", CANCELLED);
            o.put("removeReason", r.param("reason", ""));
            return ok(null);
        });
        s.on("shoppingOrder/receiOrder", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null || !is(o.get("ordersFlag"), SHIPPED)) return fail("10001", "订单未发货");
            o.put("ordersFlag", RECEIVED);
            o.put("confirmTime", now());
            return ok(null);
        });
        // finished orders only (to review, done, cancelled, refund refused or done)
        s.on("shoppingOrder/deleOrder", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null || !java.util.Arrays.asList(RECEIVED, DONE, CANCELLED, 9, 10).contains((int) o.get("ordersFlag"))) return fail("10001", "订单不能删除");
            db.delete("shop_order", o.get("id"));
            return ok(null);
        });
        // the carrier's tracking steps of the order's shipment, newest first
        s.on("shoppingOrder/ViewLogistics", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null) return fail("10001", "订单不存在");
            List<Map<String, Object>> l = db.where("shop_express", x -> is(x.get("orderId"), o.get("id")));
            java.util.Collections.reverse(l);
            return ok(l);
        });
        // one comment per goods line of a received order (list: gid, stockid, info, isGood, file = Base64
        // JPEGs joined by ",", name); the order is then done
        s.on("goodsComment/saveComment", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null || !is(o.get("ordersFlag"), RECEIVED)) return fail("10001", "订单不能评价");
            JsonArray list = new JsonParser().parse(r.param("list", "[]")).getAsJsonArray();
            if (list.size() == 0) return fail("10001", "请填写评价");
            for (JsonElement e : list) if (db.find("shop_goods", str(e.getAsJsonObject(), "gid")) == null) return fail("10025", "商品不存在");
            for (JsonElement e : list) {
                JsonObject c = e.getAsJsonObject();
                Map<String, Object> g = db.find("shop_goods", str(c, "gid")), st = db.find("shop_stock", str(c, "stockid"));
                List<String> urls = new ArrayList<>();
                String[] files = str(c, "file").split(","), names = str(c, "name").split(",");
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].trim().isEmpty()) {
                        urls.add(s.store(new ApiServer.Upload(i < names.length ? names[i] : "img.jpg", Base64.getMimeDecoder().decode(files[i]))));
                    }
                }
                String good = "2".equals(str(c, "isGood")) ? "2" : "1";
                db.insert("shop_comment", row("gid", g.get("id"), "userid", u.id, "username", u.name, "userhead", u.head,
                        "info", str(c, "info"), "spec", st == null ? "" : st.get("spec"), "isGood", good,
                        "address", String.join(";", urls), "orimap", String.join(";", urls), "createTime", now()));
                List<Map<String, Object>> all = db.where("shop_comment", x -> is(x.get("gid"), g.get("id")));
                long goods = all.stream().filter(x -> is(x.get("isGood"), "1")).count();
                g.putAll(row("commentnum", String.valueOf(all.size()), "comusername", u.name, "comuserhead", u.head, "comuserid", u.id,
                        "cominfo", str(c, "info"), "ispraise", good, "farete", String.valueOf(goods * 100 / all.size())));
            }
            o.put("ordersFlag", DONE);
            return ok(null);
        });

        // a refund of chosen lines (list: gid, stockid, num) of a paid order that was not received; once per order
        s.on("shoppingOrder/refund", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            if (o == null || !is(o.get("ordersFlag"), PAID) && !is(o.get("ordersFlag"), SHIPPED)
                    || !db.where("shop_refund", x -> is(x.get("orderId"), o.get("id"))).isEmpty()) return fail("10001", "订单不能退款");
            if (r.param("reson", "").trim().isEmpty()) return fail("10001", "请填写退款原因");
            List<Map<String, Object>> goods = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : new JsonParser().parse(r.param("list", "[]")).getAsJsonArray()) {
                for (Map<String, Object> l : (List<Map<String, Object>>) o.get("list")) {
                    if (is(l.get("goodsId"), str(e.getAsJsonObject(), "gid")) && is(l.get("stockId"), str(e.getAsJsonObject(), "stockid")) && !goods.contains(l)) {
                        goods.add(l);
                        total = total.add(new BigDecimal((String) l.get("gMoney")).multiply(BigDecimal.valueOf((int) l.get("ogNum"))));
                    }
                }
            }
            if (goods.isEmpty()) return fail("10001", "请选择退款商品");
            Map<String, Object> f = db.insert("shop_refund", row("userId", u.id, "orderId", o.get("id"), "reson", r.param("reson"),
                    "money", total.doubleValue(), "createTime", now(), "ordersFlag", REFUND, "list", goods, "address", o.get("address"),
                    "refundUser", o.get("shopsName"), "refundPhone", o.get("shopsPhone"), "refundAddress", o.get("shopsAddr")));
            f.put("refundNo", "TK" + o.get("orderNum"));
            o.put("ordersFlag", REFUND);
            return ok(null);
        });
        s.on("shoppingOrder/RefundDetails", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            Map<String, Object> f = o == null ? null : first(db.where("shop_refund", x -> is(x.get("orderId"), o.get("id"))));
            if (f == null) return fail("10001", "没有退款信息");
            f.put("ordersFlag", o.get("ordersFlag"));
            return ok(f);
        });
        // the buyer sends the goods back after the seller agreed
        s.on("shoppingOrder/buyerRefund", r -> {
            User u = r.user();
            if (u == null) return noLogin();
            Map<String, Object> o = order(db, r, u);
            Map<String, Object> f = o == null ? null : first(db.where("shop_refund", x -> is(x.get("orderId"), o.get("id"))));
            if (f == null || !is(o.get("ordersFlag"), AGREED)) return fail("10001", "卖家尚未同意退款");
            if (r.param("expressCompany", "").trim().isEmpty() || r.param("expressNo", "").trim().isEmpty()) return fail("10001", "请填写快递信息");
            f.putAll(row("expressCompany", r.param("expressCompany"), "expressNo", r.param("expressNo")));
            o.put("ordersFlag", RETURNED);
            return ok(null);
        });
    }

    // WeChat Pay is a billing service: its stand-in takes no payment and hands back no prepay order, so the
    // order stays unpaid.
    private static Map<String, Object> pay(Map<String, Object> o) {
        if (o == null) return fail("10001", "订单不存在");
        if (!is(o.get("ordersFlag"), UNPAID)) return fail("10027", "订单已支付或已关闭");
        return fail("10030", "支付未完成");
    }

    private static void seed(Db db) {
        Object a = db.insert("shop_shop", row("shopsName", "乐龄优选", "shopsHead", "", "shopsPhone", "0571-8800101", "shopsQq", "80010101", "shopsAddr", "杭州市西湖区文三路1号")).get("id");
        Object b = db.insert("shop_shop", row("shopsName", "童趣小铺", "shopsHead", "", "shopsPhone", "0571-8800202", "shopsQq", "80020202", "shopsAddr", "杭州市拱墅区湖墅路2号")).get("id");
        Object health = label(db, "保健养生", 1), food = label(db, "休闲食品", 1), wear = label(db, "中老年服饰", 1);
        Object toy = label(db, "益智玩具", 2), pen = label(db, "学习文具", 2);
        Object fish = goods(db, "深海鱼油软胶囊", a, health, 1, 120, "100粒", 99.0, 128.0, 50, "200粒", 168.0, 218.0, 20);
        goods(db, "无糖燕麦片", a, food, 1, 300, "1kg", 39.9, 49.9, 100);
        goods(db, "加绒保暖外套", a, wear, 1, 40, "L", 199.0, 299.0, 5, "XL", 199.0, 299.0, 5);
        Object blocks = goods(db, "木质积木", b, toy, 2, 80, "100块", 59.0, 79.0, 30);
        goods(db, "卡通文具套装", b, pen, 2, 150, "标准装", 25.0, 35.0, 60);
        db.insert("shop_banner", row("type", "1", "url", "", "address", "", "intro", "鱼油特惠", "goodsId", fish, "stype", "1"));
        db.insert("shop_banner", row("type", "1", "url", "", "address", "", "intro", "积木上新", "goodsId", blocks, "stype", "2"));
    }

    private static Object label(Db db, String name, int stype) {
        return db.insert("shop_label", row("name", name, "address", "", "stype", String.valueOf(stype), "recom", "1")).get("id");
    }

    /** A goods on sale with its sizes, given as (spec, price, oriprice, stock) after the fixed fields. */
    private static Object goods(Db db, String name, Object shop, Object label, int stype, int sales, Object... sizes) {
        Map<String, Object> g = db.insert("shop_goods", row("gName", name, "address", "", "gInfo", "", "price", sizes[1], "oriprice", sizes[2],
                "farete", "100", "shopsid", shop, "spec", sizes[0], "commentnum", "0", "salenum", String.valueOf(sales),
                "sortId", label, "stype", String.valueOf(stype), "onSale", true));
        for (int i = 0; i + 3 < sizes.length; i += 4) {
            db.insert("shop_stock", row("goodsId", g.get("id"), "spec", sizes[i], "price", sizes[i + 1], "oriprice", sizes[i + 2], "stock", sizes[i + 3], "address", ""));
        }
        return g.get("id");
    }

    /** Goods rows as the lists show them (MainGoods), with their rank as "sort". */
    private static List<Map<String, Object>> cards(List<Map<String, Object>> goods) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : goods) {
            l.add(row("id", g.get("id"), "gName", g.get("gName"), "price", g.get("price"), "farete", g.get("farete"),
                    "address", String.valueOf(g.get("address")).split(";")[0], "goodsId", g.get("id"), "sort", l.size() + 1));
        }
        return l;
    }

    /** The page of "count" rows after the row whose key equals "start" ("0" = from the top). */
    private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String key, ApiServer.Req r) {
        String start = r.param("start", "0");
        int from = 0;
        for (int i = 0; i < rows.size() && !"0".equals(start); i++) if (is(rows.get(i).get(key), start)) from = i + 1;
        return Db.page(rows, from, r.intParam("count", 20));
    }

    /** Sets an address's fields from the form; false when one is empty. A new default clears the others. */
    private static boolean fill(Db db, Map<String, Object> a, ApiServer.Req r) {
        a.putAll(row("consignee", r.param("consignee", ""), "phone", r.param("phone", ""), "seleaddName", r.param("seleteAddress", ""),
                "address", r.param("address", ""), "defaultFlag", "1".equals(r.param("defaultFlag")) ? "1" : "0"));
        for (String k : new String[]{"consignee", "phone", "seleaddName", "address"}) if (((String) a.get(k)).trim().isEmpty()) return false;
        if ("1".equals(a.get("defaultFlag"))) {
            for (Map<String, Object> x : db.where("shop_address", x -> is(x.get("userId"), a.get("userId")) && x != a)) x.put("defaultFlag", "0");
        }
        return true;
    }

    private static Map<String, Object> stock(Db db, Map<String, Object> g, Object stockId) {
        Map<String, Object> st = db.find("shop_stock", stockId);
        return st != null && is(st.get("goodsId"), g.get("id")) ? st : null;
    }

    private static Map<String, Object> order(Db db, ApiServer.Req r, User u) {
        Map<String, Object> o = db.find("shop_order", r.param("orderid"));
        return mine(o, u) ? o : null;
    }

    private static boolean mine(Map<String, Object> row, User u) {
        return row != null && is(row.get("userId"), u.id);
    }

    private static boolean is(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static <T> T first(List<T> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String money(Object v) {
        return BigDecimal.valueOf(((Number) v).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
