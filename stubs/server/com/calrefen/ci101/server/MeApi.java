// Part of the replacement backend server (see ApiServer): the endpoints of the Me tab and profiles.
package com.calrefen.ci101.server;

class MeApi {
    static void register(ApiServer s) {
    }
}
