// Part of the replacement backend server (see ApiServer): the endpoints of circles, groups, chat and notifications.
package com.calrefen.ci101.server;

class CircleApi {
    static void register(ApiServer s) {
    }
}
