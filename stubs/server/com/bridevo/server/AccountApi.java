package com.bridevo.server;

import static com.bridevo.server.Api.text;

import java.nio.charset.StandardCharsets;

/**
 * The pay pages at WebConfig.sDomainPay that the app's web view opens for VIP (id 1), the monthly
 * letter pack (id 2) and gold (id 99999). Payment is a billing service that can't be had: the
 * product page names what is offered and to whom (by the web view's token header), and every
 * payment (pay.php) answers unpaid. Nothing here grants a power or gold.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(BackendServer server) {
        final Store store = server.store;

        // index.php?id=&name=: the product page; pay.php?id=: the payment, never completed
        server.route("pay/", call -> {
            String page = call.path.substring(call.path.lastIndexOf('/') + 1);
            String who;
            synchronized (store) {
                who = call.user == null ? "未登录" : text(call.user.info.get("user_name")) + " · "
                        + text(call.user.info.get("currency")) + "豆币";
            }
            String body;
            if ("index.php".equals(page)) {
                body = "<h1>" + call.param("name") + "</h1><p>" + who + "</p><a href=\"pay.php?id="
                        + call.param("id") + "\">支付</a>";
            } else if ("pay.php".equals(page)) {
                body = "<h1>支付未完成</h1><p>" + who + "</p>";
            } else {
                return null;
            }
            return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }
}
