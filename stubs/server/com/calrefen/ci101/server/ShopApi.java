// Part of the replacement backend server (see ApiServer): the endpoints of the shop: goods, cart, orders, addresses, refunds.
package com.calrefen.ci101.server;

class ShopApi {
    static void register(ApiServer s) {
    }
}
