// Part of the replacement backend server (see ApiServer): the endpoints of dating, adverts, events and partner.
package com.calrefen.ci101.server;

class DatingApi {
    static void register(ApiServer s) {
    }
}
