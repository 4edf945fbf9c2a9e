// Part of the replacement backend server (see ApiServer): the endpoints of the home feed, channels and posts.
package com.calrefen.ci101.server;

class HomeApi {
    static void register(ApiServer s) {
    }
}
